/*
 * Input of an Authenticate call: the user and origin, the server challenge under
 * AuthInfo.Challenge.Challenge, optional transaction text, optional buttons for the fingerprint
 * screen and a CustomUI object. AuthInfo and its Challenge start non-null, so a caller can set the
 * challenge in place. Transaction and both buttons stay null unless the request carries them.
 */
package com.garletra.android.framework.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class AuthenticateIn {

    public static class ChallengeType {
        @Expose
        public String Challenge;
    }

    public static class AuthInfoType {
        @Expose
        public ChallengeType Challenge = new ChallengeType();
    }

    public static class TransactionType {
        /**
         * Base64 of the transaction text.
         */
        @Expose
        public String Text;
    }

    public static class UpdateTransactionDetailsButton {
        @Expose
        public String ButtonText;

        @Expose
        public boolean IsDisplayed;
    }

    public static class ChangeTokenButton {
        @Expose
        public String buttonText;

        @Expose
        public boolean isEnabled;
    }

    @Expose
    public String UserID;

    @Expose
    public String Origin;

    @Expose
    public AuthInfoType AuthInfo = new AuthInfoType();

    @Expose
    public TransactionType Transaction;

    @Expose
    public UpdateTransactionDetailsButton TransactionDetailsButton;

    @Expose
    public ChangeTokenButton ChangeTokenBtn;

    @Expose
    public boolean strictMode;

    @Expose
    public JsonObject CustomUI;
}
