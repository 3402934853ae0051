/*
 * Runs OSTP 0.11 requests for registration, authentication and deregistration against the tokens
 * that TokenManager holds for the caller's server URL. ProcessOstp parses the request, checks the
 * caller's origin in Preprocess, wraps the request in a queued Job and runs it with this
 * processor, then copies the built response and job details back onto the client's job. Register
 * turns the policy into accepted token ids, and Authenticate turns it into satisfiable token
 * combinations; both split the chosen tokens into silent and non-silent ones and call the
 * non-silent token before any silent one. Instance fields carry per-request state between helpers,
 * so each entry point refills them before reading them. Transaction confirmation and authenticator
 * switching start an activity and block the calling thread on a SharedObject until that screen
 * releases it.
 */
package com.garletra.android.framework.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Base64;

import com.garletra.android.framework.agent.api.OstpIn;
import com.garletra.android.framework.api.AuthenticateIn;
import com.garletra.android.framework.api.AuthenticateOut;
import com.garletra.android.framework.api.AuthenticatorApi;
import com.garletra.android.framework.api.AuthenticatorApi$StateEnum;
import com.garletra.android.framework.api.AuthenticatorApi$RegModeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSuiteEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthFactorEnum;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.DsmApi;
import com.garletra.android.framework.api.DsmApi$TMCapabilityEnum;
import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetStateIn;
import com.garletra.android.framework.api.ParamsAsym1pass;
import com.garletra.android.framework.api.RegisterIn;
import com.garletra.android.framework.api.RegisterIn$PrefSuiteType;
import com.garletra.android.framework.api.RegisterOut;
import com.garletra.android.framework.job.Job;
import com.garletra.android.framework.job.JobCreator;
import com.garletra.android.framework.job.JobQueue;
import com.garletra.android.framework.tm.core.GetInfoParams;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.garletra.ostp.Ostp;
import com.garletra.ostp.RequestParser;
import com.garletra.ostp.types.IOstpProcessor011;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;
import com.garletra.ostp.types.v011.MachineInfoAbstractV011;
import com.garletra.ostp.v011.AuthReqV011;
import com.garletra.ostp.v011.AuthRespV011;
import com.garletra.ostp.v011.DeregReqV011;
import com.garletra.ostp.v011.OSTPReqV011;
import com.garletra.ostp.v011.OSTPRespV011;
import com.garletra.ostp.v011.RegistrReqV011;
import com.garletra.ostp.v011.RegistrRespV011;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.mfac.service.resources.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Per-request results live in instance fields rather than being passed along. processRegPolicy
 * refills acceptedTokenIds and syncedRegTokens, Authenticate clears tokenCombinationMap on each
 * pass, and getAuthTokens writes userId for later steps to read.
 */
public class OstpProcessor011 implements IOstpProcessor011 {
    /**
     * These three limits bound what sortTokens accepts and what validateTokenListSizes allows: at
     * most two tokens overall, two silent and one non-silent. The 2x2 error tables in Register and
     * Authenticate are sized to match, with row 0 for silent and row 1 for non-silent results.
     * Raising a limit without growing those tables would index past their ends.
     */
    private static int maxTokens = 2;
    private static int maxSilentTokens = 2;
    private static int maxNonSilentTokens = 1;
    /**
     * processRegPolicy compares the request's match policy to this value ignoring case. Only an
     * "ANY" policy adds accepted tokens; any other value leaves acceptedTokenIds empty, so
     * Register ends with NO_MATCH. The matchPolicy field starts at this value and Register
     * overwrites it from each request.
     */
    private static String matchPolicyAny = "ANY";
    private static final String logTag =
            OstpProcessor011.class.getSimpleName();

    /**
     * Register fills this from the policy's Accepted TAIDs before processRegPolicy calls contains
     * on it, so it must be set first.
     */
    private List<String> acceptedTaids;

    /**
     * processRegPolicy clears and refills this in token order, skipping ids it already holds.
     * Register enrolls from it.
     */
    private List<String> acceptedTokenIds = new ArrayList<>();
    /**
     * Holds tokens the policy lists as registered that also report Setup "yes" for this user.
     * Register hands the list to the job for icon display, and those tokens are not enrolled
     * again.
     */
    private List<String> syncedRegTokens = new ArrayList<>();

    /**
     * Maps each non-silent token id to a combination that contains it. Because it is a
     * LinkedHashMap, its keys reach the authenticator selector in the order the combinations were
     * mapped. A later put for the same id replaces the value but keeps the first position.
     */
    private LinkedHashMap<String,ArrayList<AuthReqV011.TAID>> tokenCombinationMap = new
            LinkedHashMap<String, ArrayList<AuthReqV011.TAID>>();
    //To accumulate combinations.

    private String matchPolicy = matchPolicyAny;
    /**
     * May be null when the policy lists no registered tokens; processRegPolicy checks for null
     * before use.
     */
    private List<String> registeredTokenIds;

    /**
     * Authenticate resets this to null and then sets it from the request. getAuthTokens overwrites
     * it with the user the authenticator reported, so silent tokens authenticate for the same user
     * the non-silent token resolved.
     */
    private String userId;

    /**
     * Loops while the status is CHANGE_TOKEN. Each pass re-reads the request, recollects the
     * usable combinations and authenticates the selected one. Between passes the user may pick a
     * different non-silent token in the selector, and that token's combination becomes
     * selectedCombinations. The final status is returned and is also written into the response on
     * every pass.
     */
    public OstpError.Error Authenticate(Job aJob) {
        OstpError.Error status = OstpError.Error.SUCCESS;
        userId = null;
        List<AuthReqV011.TAID> selectedCombinations = new ArrayList<>();
        // transactionDisplayed keeps the confirmation screen to a single showing across passes.
        // isSwitchSelected marks that the selector asked for a refresh, so the next pass skips
        // authentication and reopens it. firstNonSilentToken tells the selector which token was
        // last used.
        boolean transactionDisplayed = false;
        boolean isSwitchSelected = false;
        String firstNonSilentToken = "";

        do {
            // Reset on each pass so a CHANGE_TOKEN from the previous pass does not block this one.
            status = OstpError.Error.SUCCESS;
            OSTPRespV011 resp = (OSTPRespV011) aJob.getResponse();
            // Cleared so the selector sees only combinations found in this pass.
            tokenCombinationMap.clear();
            // validate request content
            OSTPReqV011 osReq = (OSTPReqV011) aJob.getRequest();

            // The cast assumes the job was built for an authentication request; any other request
            // type throws ClassCastException here.
            AuthReqV011 authReq = (AuthReqV011) osReq.Request;

            // Index lists filled by sortTokens that point into tokenList below, not into the
            // combination.
            List<Integer> sTokInd = new ArrayList<>();
            List<Integer> nsTokInd = new ArrayList<>();

            // Collect combinations that can be handled locally
            ArrayList<ArrayList<AuthReqV011.TAID>> combination =
                    collectCombinations(osReq.ServerURL, authReq.UserID,
                            authReq.Policy.Combinations);

            // Only the first pass, or a pass with nothing selected yet, takes the first
            // combination. Later passes keep the combination the user picked in the selector.
            if(combination.size() > 0 && selectedCombinations.isEmpty()) {
                //First combination from the combination list.
                selectedCombinations = combination.get(0);
            }

            // Built from every collected combination, not just the selected one, so the selector
            // can offer all of them.
            mapCombinationsWithDescription(combination);

            // A separate copy so sortTokens' indices stay valid for the loops below.
            List<AuthReqV011.TAID> tokenList = new ArrayList<>();

            if (selectedCombinations.size() != 0) {
                tokenList.addAll(selectedCombinations);
                // sortTokens counts only tokens TokenManager knows and that fit the limits. Zero
                // means none of the selected tokens can be used, which becomes BAD_TOKEN. The
                // non-empty check above matters because sortTokens reads the first element.
                int numOfTAIDs = sortTokens(tokenList, sTokInd, nsTokInd);
                if (numOfTAIDs == 0)
                    status = OstpError.Error.BAD_TOKEN;
            } else {
                // NO_MATCH means no policy combination could be fully satisfied by set-up, enabled
                // tokens.
                status = OstpError.Error.NO_MATCH;
            }

            // The context carries checkPolicyOnly and the client's requestParams JSON.
            OstpIn in = (OstpIn) aJob.getContext();

            String token = null;
            // errors[0] holds silent-token results and errors[1] non-silent results. A null entry
            // means that slot was never attempted, which the status mapping below relies on.
            TmError$Error[][] errors = {{null, null}, {null, null}};
            // The confirmation step runs only on a successful policy match with transaction text,
            // when this is not a policy-only check, and when no earlier pass has already shown it.
            if (status == OstpError.Error.SUCCESS && !in.checkPolicyOnly &&
                    authReq.Transaction != null && authReq.Transaction.Text != null
                    && transactionDisplayed == false) {
                // Tags allowed in transaction text. No attributes are allowed, and the list is
                // narrower than the CustomUI HTML whitelist in parseCustomUi.
                String[] feature = {"html", "body", "h1", "h2", "h3", "h4",
                        "p", "br", "hr", "ol", "ul", "li", "pre", "strong", "em", "small", "text"};

                HTMLParser parser = new HTMLParser(feature, null);
                try {
                    // A null result from parseData is treated as rejected markup and becomes
                    // TRANSACTION_VALIDATION_ERROR, which skips authentication.
                    if (parser.parseData(authReq.Transaction.Text) == null) {
                        status = OstpError.Error.TRANSACTION_VALIDATION_ERROR;
                        transactionDisplayed = true;
                    } else {
                        List<String> tmCapList = new ArrayList<>();
                        for (AuthReqV011.TAID singleToken : tokenList) {
                            tmCapList.add(singleToken.value);
                        }

                        // If any selected token lists SecTransView among its capabilities, the
                        // app's own confirmation screen is not started, but the step is still
                        // marked as done.
                        if (!isTMConfirmViewExists(tmCapList)) {
                            // A single token is passed to the screen whatever its factor.
                            if (tokenList.size() == 1) {
                                token = tokenList.get(0).value;
                            }
                            else {
                                //If more than one token pick the last non-silent token.
                                for (AuthReqV011.TAID singleToken : tokenList) {
                                    // There is no break, so the last non-silent token wins. For
                                    // [silentA, nonSilentB] the token is B; if every token is
                                    // silent, token stays null.
                                    if (TokenManager.instance().
                                            token(singleToken.value).info().AuthFactor.name()
                                            .equalsIgnoreCase("Silent")) {
                                        continue;
                                    }
                                    token = singleToken.value;
                                }
                            }
                            // This blocks until the confirmation activity finishes. Any result
                            // other than SUCCESS stops the authentication block below from
                            // running.
                            status = launchTransactionConfirm(authReq.Transaction.Text, aJob, token);
                        }
                        transactionDisplayed = true;
                    }
                } catch (SAXException e) {
                    // A parse exception is only logged; status stays SUCCESS, so authentication
                    // goes ahead without showing the confirmation.
                    Logger.i(logTag, ":: SAXException ( " + e.getMessage() + " )");
                    transactionDisplayed = true;
                } catch (TmException e) {
                    // Covers a cancel seen before the screen started and a press of the change
                    // button. In the second case the details carry the clickedID JSON that
                    // launchTransactionConfirm built.
                    status = toOstpError(e.error());
                    aJob.setExDetails( e.getDetails() );
                    Logger.i(logTag, ":: TmException ( " + e.getMessage() + " )");
                    transactionDisplayed = true;
                }
            }

            if (status == OstpError.Error.SUCCESS && !in.checkPolicyOnly) {
                // Throws IllegalArgumentException for an empty or oversized split. It is not
                // caught here, so it propagates out of Authenticate.
                validateTokenListSizes(nsTokInd.size(), sTokInd.size());
                // May be null; getAuthTokens then takes the user from the authenticator's reply.
                userId = authReq.UserID;


                ArrayList<AuthRespV011.TokenType> authTokens = new ArrayList<>();
                JsonObject sCustomUI = null;
                AuthenticateIn aIn = new AuthenticateIn();
                aIn.UserID = authReq.UserID;
                aIn.Origin = osReq.ServerURL;
                aIn.AuthInfo.Challenge.Challenge = authReq.AuthInfo.Challenge.Challenge;
                // Parsed twice: once by parseCustomUi and once here for the button text.
                String requestParams = in.requestParams;
                if (requestParams != null) {
                    sCustomUI = parseCustomUi(in);
                    try {
                        JSONObject jObj = new JSONObject(requestParams);
                        // getString throws JSONException when the key is missing. That is caught
                        // below, so the details button is simply not added.
                        String changeButtonText = jObj.getString("changeButtonText");

                        if (changeButtonText != null && changeButtonText.length() != 0) {
                            aIn.TransactionDetailsButton =
                                    new AuthenticateIn.UpdateTransactionDetailsButton();
                            aIn.TransactionDetailsButton.ButtonText = changeButtonText;
                            aIn.TransactionDetailsButton.IsDisplayed = true;
                        }
                    } catch (JSONException e) { /* ignore */ }
                }

                // The switch-authenticator button uses localized text and is enabled on every
                // request.
                String changeButtonText =
                        Fido.Instance().getApplicationContext()
                                .getResources().getString(R.string.switch_authenticator);

                aIn.ChangeTokenBtn = new AuthenticateIn.ChangeTokenButton();
                aIn.ChangeTokenBtn.buttonText = changeButtonText;
                aIn.ChangeTokenBtn.isEnabled = true;

                // Passed to the token as received; only launchTransactionConfirm decodes it from
                // Base64.
                if( authReq.Transaction != null && authReq.Transaction.Text != null ) {
                    aIn.Transaction = new AuthenticateIn.TransactionType();
                    aIn.Transaction.Text = authReq.Transaction.Text;
                }

                // When the previous pass asked to refresh the selector, authentication is skipped
                // and CHANGE_TOKEN is forced so the loop reopens the selector. The flag is cleared
                // so the pass after that authenticates again.
                if (isSwitchSelected == false) {
                    int index = 0;
                    // nsTokInd holds at most one index, so index stays 0 for errors[1].
                    for (Integer i : nsTokInd) {
                        Logger.i(logTag, "Started authentication proccess for non-silent tokens  " + i);
                        final String aTokenID = tokenList.get(i).value;
                        firstNonSilentToken = aTokenID;
                        // Strict mode stays on unless the policy entry's match is exactly "any";
                        // the comparison is case-sensitive.
                        aIn.strictMode = true;
                        if (tokenList.get(i).match != null){
                            if (tokenList.get(i).match.equals("any")) {
                                aIn.strictMode = false;
                            }
                        }
                        try {
                            // Token-specific UI is passed on only when its AuthFactor equals this
                            // token's; otherwise CustomUI is null.
                            aIn.CustomUI = filterCustomUi(sCustomUI, aTokenID);
                            // On success getAuthTokens appends the token's signed data to
                            // authTokens and may replace the userId field.
                            errors[1][index] =
                                    getAuthTokens(aTokenID, authTokens, aIn, userId);
                        } catch (TmException e) {
                            aJob.setExDetails( e.getDetails() );
                            errors[1][index] = e.error();
                        }
                        // The index++ inside this log call is what advances the error slot, so
                        // removing the log would break the indexing.
                        Logger.i(logTag, "-- status for non silent authentication proccess is : " + errors[1][index++]);
                    }

                    // Silent tokens run only when the non-silent token succeeded or none was
                    // present.
                    if (errors[1][0] == TmError$Error.SUCCESS || errors[1][0] == null){
                        // Picks up any user id that getAuthTokens resolved from the non-silent
                        // token's reply.
                        aIn.UserID = userId;
                        index = 0;
                        for (Integer i : sTokInd) {
                            Logger.i(logTag, "Started authentication proccess for silent tokens " + i);
                            final String aTokenID = tokenList.get(i).value;
                            aIn.strictMode = true;    // By default strictmode=true for ASM in case of FIDO
                            if (tokenList.get(i).match != null){
                                if (tokenList.get(i).match.equals("any")) {
                                    aIn.strictMode = false;    // If match=any for regtoken, then turn off strictMode
                                }
                            }
                            try {
                                // When non-null, getAuthTokens requires the authenticator to
                                // return exactly this one user.
                                final String aUser = userId;
                                errors[0][index] =
                                        getAuthTokens(aTokenID, authTokens, aIn, aUser);
                            } catch (TmException e) {
                                aJob.setExDetails( e.getDetails() );
                                errors[0][index] = e.error();
                            }
                            Logger.i(logTag, "-- status for silent authentication proccess is : " + errors[0][index++]);
                        }
                    }
                }
                else {
                    // Forces the selector to reopen on this pass, with the list rebuilt from this
                    // pass's combinations.
                    errors[1][0] = TmError$Error.CHANGE_TOKEN;
                    isSwitchSelected = false;
                }

                // A non-silent result decides the status alone. For example, SUCCESS there gives
                // SUCCESS even if a silent token failed, and the failed token is not added to
                // authTokens. A null result means no non-silent token was tried.
                status = toOstpError(errors[1][0]);

                // Silent-only case: any silent SUCCESS wins, then any UPDATE, otherwise FAILURE.
                // For example, {FAILURE, SUCCESS} gives SUCCESS, and {FAILURE, UPDATE} gives
                // UPDATE.
                if (status == null) {
                    if( errors[0][0]==TmError$Error.SUCCESS || errors[0][1]==TmError$Error.SUCCESS ){
                        status = OstpError.Error.SUCCESS;
                    }
                    else if( errors[0][0]==TmError$Error.UPDATE || errors[0][1]==TmError$Error.UPDATE ){
                        status = OstpError.Error.UPDATE;
                    }
                    else {
                        status = OstpError.Error.FAILURE;
                    }
                }

                // UserID, Tokens and MachineInfo are filled only on success. MachineInfo stays
                // null unless the request asks for "OEM-Info".
                if (status == OstpError.Error.SUCCESS) {
                    // we have at least one successful authentication
                    // fill out the response
                    ((AuthRespV011)resp.Response).UserID = userId;
                    ((AuthRespV011) resp.Response).Tokens = authTokens;

                    ((AuthRespV011) resp.Response).MachineInfo =
                            buildMachineInfo(authReq.getPrmissons());
                    // The server's transaction data is echoed back unchanged when present and
                    // non-empty.
                    if( authReq.Transaction != null && authReq.Transaction.ServerData != null
                            && authReq.Transaction.ServerData.length() != 0){
                        AuthRespV011.TransactionType outTrant = new  AuthRespV011.TransactionType();
                        outTrant.ServerData = authReq.Transaction.ServerData;
                        ((AuthRespV011) resp.Response).Transaction = outTrant;
                    }
                }
            }

            // On any status other than CHANGE_TOKEN the loop ends, so the selection is dropped.
            // Otherwise the else branch shows the selector and leaves status at CHANGE_TOKEN so
            // the loop runs again.
            if(status != OstpError.Error.CHANGE_TOKEN && !isSwitchSelected) {
                selectedCombinations.clear();
            }
            else {
                ArrayList<String> totalTokenList = new ArrayList<>();
                // When Fido is not enabled, the selector gets an empty list.
                if(Fido.Instance().isEnabled()) {
                    totalTokenList = new ArrayList<>(tokenCombinationMap.keySet());
                }

                try {
                    //Switch authenticator screen gets displayed.
                    String token1 = getSelectedToken(totalTokenList, firstNonSilentToken);
                    // An empty string means a cancel was seen before the selector started, null an
                    // interrupted wait.
                    if (token1 == null || token1.isEmpty()) {
                        // An empty string means a cancel arrived before the selector started, and
                        // null means the wait was interrupted. Both end the loop as CANCELED.
                        status = OstpError.Error.CANCELED;
                    } else {
                        // The chosen id must be one of the map's keys. Its combination becomes the
                        // selection for the next pass.
                        selectedCombinations = new ArrayList<>(tokenCombinationMap.get(token1));
                    }
                }
                catch (TmException tm) {
                    // The selector asked for a refresh, so the next pass reopens it instead of
                    // authenticating.
                    status = OstpError.Error.CHANGE_TOKEN;
                    isSwitchSelected = true;
                }
            }
            // Written on every pass, so the response ends with the status of the last pass.
            resp.setStatus(status.code());
        } while (status == OstpError.Error.CHANGE_TOKEN);

        return status;
    }

    /**
     * Copies suite, scheme and signature data from each reply user whose id matches aUser ignoring
     * case; with several matches the last one wins. With a null aUser, only TokenID and an empty
     * auth-data object are set.
     */
    private static void populateTokenAuthData(
            String tName, final AuthRespV011.TokenType rToken,
            final AuthenticateOut authRes, String aUser) {
        rToken.TokenID = tName;

        rToken.TokenAuthData = new AuthRespV011.TokenType.TokenAuthDataType();

        if (aUser != null) {
            for (int nuser = 0; nuser < authRes.Users.size(); nuser++) {
                if (authRes.Users.get(nuser).UserID.equalsIgnoreCase(aUser)) {
                    Logger.i(logTag, "---if--- = " + authRes.Users.get(nuser).UserID + "-----" + aUser);
                    rToken.TokenAuthData.AlgSuite = authRes.Users.get(nuser).Suite.toString();
                    rToken.TokenAuthData.SignScheme =
                            authRes.Users.get(nuser).Scheme.toString();
                    rToken.TokenAuthData.SignData = authRes.Users.get(nuser).Data;
                }
            }
        }
    }

    /**
     * Deregister request dispatcher
     *
     * @param aJob object with client request, server URL, and client calling info
     * @return OSTP error code (OstpError)
     */
    public OstpError.Error Deregister(Job aJob) {
        // With explicit TokenIDs, each listed token is deregistered, and the status reflects the
        // last failure, including unknown ids that token() rejects. Otherwise every enabled token
        // for the origin is deregistered, NOT_REGISTERED errors are ignored, and FAILURE is
        // returned if none succeeded. A single success does not clear an earlier error: if token A
        // succeeds and token B fails with BAD_TOKEN, BAD_TOKEN is returned.
        OstpError.Error status = OstpError.Error.SUCCESS;

        OSTPReqV011 osReq = (OSTPReqV011) aJob.getRequest();
        DeregReqV011 deregReq = (DeregReqV011) osReq.Request;
        DeregisterIn in = new DeregisterIn();
        in.Origin = osReq.ServerURL;

        // Used only in the branch without explicit token ids.
        List<TokenManager$Token> tcTokens =
                TokenManager.instance().tokens(in.Origin);
        if(deregReq.TokenIDs != null && !deregReq.TokenIDs.isEmpty()) {
            //Use the list of token ids to deregister.
            for (String tokID : deregReq.TokenIDs) {
                try {
                    TokenManager$Token token = TokenManager.instance().token(tokID);
                    in.UserID = deregReq.UserID;
                    token.deregister(in);
                } catch (TmException e) {
                    status = toOstpError(e.error());
                }
            }
        }else {

            boolean bRegTokenSuccess = false;

            List<TokenManager$Token> tokenIdList = filterEnabledTokens(tcTokens);

            for (TokenManager$Token token : tokenIdList) {
                try {
                    in.UserID = deregReq.UserID;
                    token.deregister(in);
                    bRegTokenSuccess =  true;
                } catch (TmException e) {
                    if(e.error() != TmError$Error.NOT_REGISTERED){
                        status = toOstpError(e.error());
                    }
                }
            }

            // Also reached when the origin has no enabled tokens, which gives FAILURE.
            if (!bRegTokenSuccess) {
                status = OstpError.Error.FAILURE;
            }
        }
        return status;
    }

    /**
     * Register request dispatcher
     * @param aJob object with client request, server URL, and client calling info
     * @return OSTP error code (OstpError)
     */
    public OstpError.Error Register(Job aJob) {
        // A policy-only check skips the EULA dialog and continues even without agreement. A
        // TmException from the dialog returns CANCELED before any policy work.
        OstpError.Error status = OstpError.Error.SUCCESS;
        OstpIn in = (OstpIn) aJob.getContext();

        if (EulaManager.isEluaAgreed() == false) {
            try {
                if (!in.checkPolicyOnly) {
                    EulaManager.showEulaDialog();
                }
            } catch (TmException e) {
                return OstpError.Error.CANCELED;
            }
        }
        // Same layout as in Authenticate: row 0 for silent and row 1 for non-silent results, with
        // null meaning not attempted.
        TmError$Error[][] errors = {{null,null},{null,null}};

        Logger.i(logTag, "Register ()");
        ArrayList<RegistrRespV011.RegTokenType> rTokens = new ArrayList<>();

        List<Integer> sTokInd = new ArrayList<>();
        List<Integer> nsTokInd = new ArrayList<>();

        RegistrReqV011 regReq = (RegistrReqV011) ((OSTPReqV011) aJob.getRequest()).Request;
        // These fields must be set before processRegPolicy, which reads them.
        acceptedTaids = regReq.Policy.Accepted;
        registeredTokenIds = regReq.Policy.Registered;
        matchPolicy  = regReq.Policy.MatchPolicy;
        // Refills acceptedTokenIds and syncedRegTokens for this origin and user.
        processRegPolicy(((OSTPReqV011) aJob.getRequest()).ServerURL, regReq.UserID);

        Logger.i(logTag, "Accepted tokens count = "+acceptedTokenIds.size());

        //Sending this list for icon display
        aJob.setSyncedRegTokens(syncedRegTokens);

        List<String> tokList = new ArrayList<>();
        // Tokens already registered are left out of acceptedTokenIds, so a user whose accepted
        // tokens are all registered gets NO_MATCH.
        if(acceptedTokenIds.size() > 0) {
            tokList.addAll(acceptedTokenIds);

            int numOfTAIDs = sortTokens(tokList, sTokInd, nsTokInd);
            if (numOfTAIDs == 0)
                status = OstpError.Error.BAD_TOKEN;
        }else {
            status = OstpError.Error.NO_MATCH;
        }
        // The response status is written only inside this block, so a policy-only check or a
        // failed match returns its status without writing it into the response.
        if (status == OstpError.Error.SUCCESS && !in.checkPolicyOnly) {
            validateTokenListSizes(nsTokInd.size(), sTokInd.size());

            JsonObject sCustomUI = parseCustomUi(in);

            // Built once and reused for every token; only its CustomUI field changes between
            // non-silent tokens.
            RegisterIn rIn = buildRegisterIn((OSTPReqV011) aJob.getRequest());
            rIn.DeferredCommit = in.deferredCommit;
            // Enroll
            int index = 0;
            for (Integer i : nsTokInd) {

                Logger.i(logTag, "Started enrollment process for non-silent token " + i);
                final String mTokenId = tokList.get(i);

                // Silent tokens below reuse the same rIn, so they receive whatever CustomUI the
                // last non-silent token left in it.
                rIn.CustomUI = filterCustomUi(sCustomUI, mTokenId);
                try {

                    errors[1][index] = getRegTokens(mTokenId, rIn, rTokens, aJob);
                } catch (TmException e) {
                    aJob.setExDetails( e.getDetails() );
                    errors[1][index] = e.error();
                }
                Logger.i(logTag, "-- status for non-silent enrollment process is : " +
                        errors[1][index++]);
            }
            // Silent enrollment runs only after a successful non-silent one or when there is none.
            if(errors[1][0] == TmError$Error.SUCCESS || errors[1][0] == null){
                index = 0;
                for (Integer i : sTokInd) {
                    Logger.i(logTag, "Started enrollment process for silent token " + i);
                    final String mTokenId = tokList.get(i);

                    try {
                        errors[0][index] = getRegTokens(mTokenId, rIn, rTokens, aJob);
                    } catch (TmException e) {
                        // Unlike the non-silent loop, a silent failure does not copy exception
                        // details into the job.
                        errors[0][index] = e.error();
                    }
                    Logger.i(logTag, "-- status for silent enrollment process is : " + errors[0][index++]);
                }
            }
            status = toOstpError(errors[1][0]);

            // Silent-only case, stricter than Authenticate: the first silent token must succeed
            // and the second must succeed or be absent. {SUCCESS, null} gives SUCCESS, and
            // {SUCCESS, FAILURE} gives FAILURE.
            if (status == null) {
                if (errors[0][0]==TmError$Error.SUCCESS && (errors[0][1]==TmError$Error.SUCCESS || errors[0][1]==null)) {
                    status = OstpError.Error.SUCCESS;
                }
                else {
                    status = OstpError.Error.FAILURE;
                }
            }
            ((RegistrRespV011) ((OSTPRespV011) aJob.getResponse()).Response).UserID = rIn.UserID;
            ((RegistrRespV011) ((OSTPRespV011) aJob.getResponse()).Response).MachineInfo =
                    buildMachineInfo(regReq.getPrmissons());

            // UserID and MachineInfo are set whatever the status, but Tokens are set only on
            // success.
            if (status == OstpError.Error.SUCCESS) {
                ((RegistrRespV011) ((OSTPRespV011) aJob.getResponse()).Response).Tokens = rTokens;
            }
            ((OSTPRespV011) aJob.getResponse()).setStatus(status.code());
        }
        return status;
    }

    /**
     * Returns a Gson copy of the CustomUI object from requestParams, or null when there are no
     * params, no CustomUI key, or the JSON is invalid, including a CustomUI value that is not an
     * object. Its HTML uses a wider whitelist with some attributes; rejected markup has the HTML
     * key removed, because org.json's put with a null value deletes the key.
     */
    private static JsonObject parseCustomUi(final OstpIn in) {   // Parse and filter CustomUI content

        JsonObject sCustomUI = null;
        String requestParams = in.requestParams;

        try {
            if (requestParams != null) {
                JSONObject jObj = new JSONObject(in.requestParams);
                if (jObj.has("CustomUI")) {
                    final JSONObject jsonCustomUI = jObj.getJSONObject("CustomUI");
                    if (jsonCustomUI != null) {
                        if (jsonCustomUI.has("HTML")) {

                            String confirmContent = jsonCustomUI.getString("HTML");
                            final String[] FEATURE = {"html", "head", "header",
                                    "body", "div", "font", "img", "h1", "h2", "h3",
                                    "h4", "p", "br", "hr", "ol", "ul", "li", "pre",
                                    "strong", "em", "small", "text"};
                            final String[] ATTRIBUTE = {"style", "name", "align", "color", "id",
                                    "alt","src"};
                            HTMLParser parser = new HTMLParser(FEATURE, ATTRIBUTE);

                            try {
                                if (parser.parseData(confirmContent) == null) {
                                    jsonCustomUI.put("HTML", null);                         // Filter entire html if it is incorrect html
                                }
                            } catch (SAXException e) {
                                jsonCustomUI.put("HTML", null);                             // Filter entire html if it is incorrect html
                            }
                        }
                        // Converted from org.json to a Gson JsonObject because AuthenticateIn and
                        // RegisterIn take Gson types.
                        return (JsonObject) new JsonParser().parse(jsonCustomUI.toString());
                    }
                }
            }
        }catch (JSONException e) {
            Logger.d(logTag, e.getMessage());
            return sCustomUI;
        }
        return sCustomUI;
    }

    /**
     * Passes the CustomUI on only when its AuthFactor string equals the token's
     * AuthFactor.toString(). A missing AuthFactor makes get return null, and the resulting
     * NullPointerException is caught to give null. An unknown token gives null through the
     * TmException path. When it matches, the same object is returned, not a copy.
     */
    private static JsonObject filterCustomUi(final JsonObject sCustomUI, final String TokenID) {
        try {
            JsonObject aCustomUI = sCustomUI;
            if (aCustomUI != null) {
                String authFactor;

                try{
                    authFactor = aCustomUI.get("AuthFactor").getAsString();
                }catch (NullPointerException nullPointerExtn) {
                    Logger.w(logTag, "Mandatory AuthFactor field is not provided custom ui data will not sent to ASMs");
                    aCustomUI = null;
                    return aCustomUI;
                }

                if (authFactor != null && !authFactor.equals(TokenManager.instance().token(TokenID).info().AuthFactor.toString())) { // Clean token specific UI if AuthFactor mismatch for current token.
                    aCustomUI = null;
                }
            }
            return aCustomUI;
        }catch (TmException e) {
            Logger.e(logTag, "CustomUI is not set due to error:");
            Logger.e(logTag, e);
            return null;
        }
    }

    /**
     * Rejects a total of zero, more than maxTokens, or either kind over its own limit. (1,1)
     * passes; (0,0) and (1,2) throw IllegalArgumentException.
     */
    private static void validateTokenListSizes(int nonSilentTokensSize, int silentTokensSize) {
        if ((nonSilentTokensSize > maxNonSilentTokens) || (silentTokensSize > maxSilentTokens) ||
                (nonSilentTokensSize + silentTokensSize) <= 0 ||
                (nonSilentTokensSize + silentTokensSize) > maxTokens) {
            throw new IllegalArgumentException("Unexpected token list size.");
        }
    }

    /**
     * Adds one Asym1pass suite for each "OSTP-ASYM-1PASS" entry in the preferred modes; other
     * modes are ignored. Each suite carries the registration challenge and expiry plus the
     * recognised auth suites, serialized through JsonObjectAdapter's Gson.
     */
    private static RegisterIn buildRegisterIn(OSTPReqV011 aOStpReq) {
        RegistrReqV011 regReq = (RegistrReqV011) aOStpReq.Request;

        RegisterIn rIn = new RegisterIn();
        rIn.Origin = aOStpReq.ServerURL;
        rIn.AccountName = regReq.AccountName;
        rIn.UserID = regReq.UserID;

        String[] pSuiteList = regReq.RegInfo.PreferredSuites.getModes();

        for (String item : pSuiteList) {
            if (item.equals("OSTP-ASYM-1PASS")) {

                RegisterIn$PrefSuiteType suite = new RegisterIn$PrefSuiteType();
                suite.Mode = AuthenticatorApi$RegModeEnum.Asym1pass;

                // Enroll for asym-1-pass mode
                final ParamsAsym1pass tParam = new ParamsAsym1pass();
                tParam.Challenge.Challenge = regReq.RegInfo.Challenge.Challenge;
                tParam.Challenge.ExpirationTime =
                        regReq.RegInfo.Challenge.ExpirationTime;

                for (String itemSuite : regReq.RegInfo.PreferredSuites.getAuthSuites()) {
                    AuthenticatorApi$AuthSuiteEnum authSuite = null;
                    try {
                        // The name is tried first as an enum constant. On
                        // IllegalArgumentException, the values' toString forms are searched. A
                        // name matching neither is dropped.
                        authSuite = AuthenticatorApi$AuthSuiteEnum.valueOf(itemSuite);
                    } catch (IllegalArgumentException ex) {
                        // Fall back to matching the suite's string form; the last match wins
                        for (AuthenticatorApi$AuthSuiteEnum item_ : AuthenticatorApi$AuthSuiteEnum.values()) {
                            if (item_.toString().equals(itemSuite)) {
                                authSuite = item_;
                            }
                        }
                    }

                    if (authSuite != null) {
                        tParam.AuthSuites.add(authSuite);
                    }
                }

                suite.Params = (JsonObject) JsonObjectAdapter.GsonBuilder().create().toJsonTree(tParam);

                rIn.PreferedSuites.add(suite);
            }
        }
        return rIn;
    }

    /**
     * The element type is taken from the first element, so the list must be non-empty; other
     * element types throw RuntimeException. Only the first maxTokens positions are examined, and
     * the indices recorded are positions in the given list. For [unknownX, silentA, nonSilentB], X
     * is skipped as missing, A is recorded at index 1, B is never reached, and 1 is returned.
     */
    private static int sortTokens(List<?> tokens, List<Integer> sTokInd, List<Integer> nsTokInd) {
        int count = 0;
        int index = 0;
        List<String> tokenIds;

        // Exact class equality, so a subclass of TAID would fall through to the RuntimeException.
        if (tokens.get(0).getClass().equals(AuthReqV011.TAID.class)) {
            tokenIds = new ArrayList<>();

            for(Object token : tokens) {
                tokenIds.add(((AuthReqV011.TAID)token).value);
            }
        }
        else if (tokens.get(0).getClass().equals(String.class)) {
            // Unchecked cast; every element is assumed to be a String.
            tokenIds = (List<String>) tokens;
        }
        else {
            throw new RuntimeException();
        }

        Logger.i(logTag, "sortTokens");

        // Only the first maxTokens entries are considered; indices refer to positions in the list
        for (String id : tokenIds) {
            // Positions count whether or not a token exists, so an unknown token still uses up one
            // of the maxTokens slots.
            if (index >= maxTokens) {
                break;
            }

            try {
                TokenManager$Token token = TokenManager.instance().token(id);

                if (token.info().AuthFactor.equals(AuthenticatorApi$AuthFactorEnum.Silent)) {
                    Logger.i(logTag,"Token(" + index + "): " + id + " is silent");

                    if (sTokInd.size() < maxSilentTokens) {
                        sTokInd.add(index);
                        ++count;
                    }
                    else {
                        Logger.i(logTag,"Token(" + index + "): " + id + " is skipped");
                    }

                }
                else {
                    Logger.i(logTag,"Token(" + index + "): " + id + " is non-silent");

                    if (nsTokInd.size() < maxNonSilentTokens) {
                        nsTokInd.add(index);
                        ++count;
                    }
                    else {
                        Logger.i(logTag,"Token(" + index + "): " + id + " is skipped");
                    }
                }
            }
            catch (TmException e) {
                Logger.i(logTag,"Token(" + index + "): " + id + " doesn't exist");
            }
            index++;
        }

        Logger.i(logTag,"sortTokens returned " + count);

        return count;
    }

    // Unknown tokens are treated as silent.
    private static boolean isSilentToken(String tokenId) {
        try {
            TokenManager$Token token = TokenManager.instance().token(tokenId);
            if (!token.info().AuthFactor.equals(AuthenticatorApi$AuthFactorEnum.Silent)) {
                return false;
            }
        }
        catch (TmException e) {
            Logger.i(logTag, "Token " + tokenId + " doesn't exist");
        }

        return true;
    }

    /**
     * Each enabled token for the origin whose attestation TAID is accepted ends up in one of two
     * places. It goes to syncedRegTokens if the policy lists it as registered and it reports Setup
     * "yes" for this user; otherwise it goes to acceptedTokenIds under an ANY match policy. A
     * TmException on one token is printed and that token is skipped.
     */
    private void processRegPolicy(String serverURL, String userId) {

        List<TokenManager$Token> tcTokens =
                TokenManager.instance().tokens(serverURL);

        tcTokens = filterEnabledTokens(tcTokens);
        acceptedTokenIds.clear();
        syncedRegTokens.clear();

        Logger.i(logTag, "Process Reg.Policy");

        for (TokenManager$Token token : tcTokens) {
            try {
                String taid = token.info().Attestation.TAID;

                if( acceptedTaids.contains(taid) ){
                    Logger.i(logTag, taid+" + (Accepted)" );
                    final String regTokenId =  token.id();

                    // State is queried only for tokens the server already lists as registered;
                    // other accepted tokens are enrolled without a state check.
                    if (registeredTokenIds != null && registeredTokenIds.contains(regTokenId)) {
                        GetStateIn gsi = new GetStateIn();
                        gsi.Key = AuthenticatorApi$StateEnum.Setup;
                        gsi.Origin = serverURL;
                        gsi.UserID = userId;

                        String isRegistered = token.GetState(gsi).Value;
                        if (isRegistered.equalsIgnoreCase("yes")) {
                            syncedRegTokens.add(regTokenId);
                            Logger.i(logTag, regTokenId + " - (Already Registered)");
                            continue;
                        }
                    }

                    if(matchPolicy.equalsIgnoreCase(matchPolicyAny)) {
                        if (!acceptedTokenIds.contains(regTokenId)) {
                            acceptedTokenIds.add(regTokenId);
                            Logger.i(logTag, regTokenId + " + (Added)");
                        } else
                        {
                            Logger.i(logTag, regTokenId + " - (Duplicate)");
                        }
                    }
                }
                else {
                    Logger.i(logTag, taid+" - (Rejected)" );
                }
            } catch (TmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a list of combinations for further authentication.
     * @param facetId facetId of the calling RP
     * @param userId UserId
     * @param combinations  List of combinations received from the Policy.
     * @return List of list of combinations enrolled for authentication.
     */

    private static ArrayList<ArrayList<AuthReqV011.TAID>>
    collectCombinations(String facetId, String userId,
                        List<AuthReqV011.AuthPolicyType.Combination> combinations) {
        // Each policy combination is given either as TAIDs, matched to the first enabled token of
        // that TAID that is set up for the user, or as token ids. It is kept only if every entry
        // resolved. A combination sharing any token id, ignoring case, with one already kept is
        // dropped: for [[A],[A,B]] only [A] remains.
        ArrayList<ArrayList<AuthReqV011.TAID>> result = new ArrayList<>();

        List<TokenManager$Token> tcTokens =
                TokenManager.instance().tokens(facetId);
        List<TokenManager$Token> tokenIdList = filterEnabledTokens(tcTokens);
        // Caches each token's Setup state by id for this call. The first query's user and strict
        // mode decide the cached answer for later entries.
        HashMap<String, String> states = new HashMap<>();

        for (AuthReqV011.AuthPolicyType.Combination c : combinations) {
            ArrayList<AuthReqV011.TAID> combination = new ArrayList<>();

            // Combination is a Set of TAIDs
            if (c.TAIDs != null && !c.TAIDs.isEmpty()) {
                // If a token with the right TAID is not set up, the search goes on to other tokens
                // with the same TAID; break stops at the first set-up one.
                for (AuthReqV011.TAID t : c.TAIDs) {
                    String taid = t.value;

                    String match = t.match;
                    for (TokenManager$Token token : tokenIdList) {
                        try {
                            if (token.info().Attestation.TAID.equals(taid)) {
                                String authState = states.get(token.id());

                                if (authState == null) {
                                    GetStateIn gsi = new GetStateIn();
                                    gsi.Origin = facetId;
                                    gsi.UserID = userId;
                                    gsi.Key = AuthenticatorApi$StateEnum.Setup;
                                    // Strict mode is set only for a missing or "exact" match;
                                    // otherwise the GetStateIn default is left in place.
                                    if(match == null || match.equals("exact")) {
                                        gsi.strictMode = true; //By default strictmode=true for ASM
                                    }
                                    authState = token.GetState(gsi).Value;
                                    states.put(token.id(), authState);
                                }

                                if (authState.equalsIgnoreCase("yes")) {
                                    AuthReqV011.TAID tAid = new AuthReqV011.TAID();
                                    tAid.match = match;
                                    tAid.value = token.id();
                                    combination.add(tAid);
                                    break;
                                }
                            }
                        }
                        catch (TmException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A size below the TAID count means some entry found no set-up token, so the
                // combination is discarded.
                if (combination.size() == c.TAIDs.size()) {
                    boolean added = false;

                    for (ArrayList<AuthReqV011.TAID> item : result) {  //No duplicates added.
                        for (AuthReqV011.TAID taid : item) {
                            for (AuthReqV011.TAID index : combination) {
                                if (taid.value.equalsIgnoreCase(index.value)) {
                                    added = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!added)
                        result.add(combination);
                    Logger.i(logTag, "Add combination: " + combination);
                }
                else {
                    combination.clear();
                }

                // A combination given by TAIDs never reaches the token-id branch below.
                continue;

            }

            // Combination is a Set of TokenIDs
            if (c.TokenIDs != null && !c.TokenIDs.isEmpty()) {
                // Token-id entries query state without a user id or strict mode.
                for (String t : c.TokenIDs) {
                    for (TokenManager$Token token : tokenIdList) {
                        try {
                            if (token.id().equals(t)) {
                                String authState = states.get(token.id());

                                if (authState == null) {
                                    GetStateIn gsi = new GetStateIn();
                                    gsi.Origin = facetId;
                                    gsi.Key = AuthenticatorApi$StateEnum.Setup;
                                    authState = token.GetState(gsi).Value;
                                    states.put(token.id(), authState);
                                }

                                if (authState.equalsIgnoreCase("yes")) {
                                    boolean found = false;
                                    // Repeated ids are not added twice. A combination listing the
                                    // same id twice therefore never reaches full size and is
                                    // dropped.
                                    for (AuthReqV011.TAID elm : combination) {
                                        if (elm.value.equals(token.id())) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        AuthReqV011.TAID tAid = new AuthReqV011.TAID();
                                        tAid.match = null ;
                                        tAid.value = token.id();

                                        combination.add(tAid);
                                    }

                                    break;
                                }
                            }
                        }
                        catch (TmException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (combination.size() == c.TokenIDs.size()) {
                    boolean added = false;

                    for (ArrayList<AuthReqV011.TAID> item : result) {
                        for (AuthReqV011.TAID taid : item) {
                            for (AuthReqV011.TAID index : combination) {
                                if (taid.value.equalsIgnoreCase(index.value)) {
                                    added = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!added) {
                        result.add(combination);
                        Logger.i(logTag, "Add combination: " + combination);
                    }
                }
                else {
                    combination.clear();
                }
            }
        }
        return result;
    }

    /**
     * Returns a new list, leaving the caller's list untouched.
     */
    private static List<TokenManager$Token> filterEnabledTokens(List<TokenManager$Token> tcTokens) {
        List<TokenManager$Token> tokens = new ArrayList<>();

        for (TokenManager$Token token : tcTokens) {
            if (token.isEnabled()) {
                tokens.add(token);
            }
        }

        return tokens;
    }

    /**
     * Decodes the Base64 text with the platform default charset and shows it in
     * TransactionActivity, blocking until the activity releases the lock. A cancel before start
     * throws CANCELED. A result equal to UPDATE's code throws CANCELED with clickedID details. An
     * interrupted wait or a null result returns CANCELED. Any other result is mapped through
     * OstpError.get.
     */
    private static OstpError.Error launchTransactionConfirm(String transactionText, Job mJob, String TokenID)
            throws TmException {
        if (transactionText == null){
            return  OstpError.Error.TRANSACTION_VALIDATION_ERROR;
        }
        OstpIn in = (OstpIn) mJob.getContext();
        // Supplies the relying party's logo path and domain name for the server URL.
        GetInfoParams getInfoParams = new GetInfoParams(null, ((OSTPReqV011) mJob.getRequest()).ServerURL, null);
        String transaction = new String( Base64.decode(transactionText, Base64.DEFAULT ));
        Intent intent = new Intent(Fido.Instance(), TransactionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The SharedObject serves both as the monitor this thread waits on and as the holder of
        // the activity's result. Its lock id travels in the intent under LOCK.
        final SharedObject result = new SharedObject("");
        int lockId = SharedObject.acquireLockId(result);
        Logger.i(logTag, "lockId = " + lockId);
        intent.putExtra("LOCK", lockId);

        intent.putExtra(FidoCore.TRANS_TEXT, transaction);
        intent.putExtra("LOGO_PATH", getInfoParams.getRPLogoPath());
        intent.putExtra("DOMAIN_NAME", getInfoParams.getDomainName());
        intent.putExtra("TOKEN_ID", TokenID);

        String changeButtonText = null ;

        String requestParams = in.requestParams;
        if (requestParams != null) {
            try {
                JSONObject jObj = new JSONObject(requestParams);
                changeButtonText = jObj.getString("changeButtonText");
                if (changeButtonText != null && changeButtonText.length() != 0) {
                    intent.putExtra("BUTTON_TEXT", changeButtonText);
                    intent.putExtra("IS_BUTTON_PRESENT", true);
                }
            } catch (JSONException e) { /* ignore */ }
        }

        // check if cancel is received before start login activity
        if (!FidoCancelProcessor.allowStartActivity(lockId)) {
            SharedObject.releaseLockId(lockId);
            throw new TmException( TmError$Error.CANCELED, "Canceled from RP application" );
        }

        // Passes this thread's id to the activity with the intent.
        intent.putExtra("CALLER_THREAD", android.os.Process.myTid());
        boolean doCancel = startActivityAndWait(result, intent);

        SharedObject.releaseLockId(lockId);
        if ( result.result()!= null){
            if (result.result().intValue() == OstpError.Error.UPDATE.code()){
                // JSONObject.quote escapes the text. With no button text, String.valueOf gives
                // "null", producing {"clickedID" : "null"}.
                String clickedInfo = "{\"clickedID\" : " + JSONObject.quote(String.valueOf(changeButtonText)) + "}";
                throw new TmException(TmError$Error.CANCELED).setDetails(clickedInfo);
            }
            // An interrupted wait returns CANCELED even if a result was stored.
            if (!doCancel) {
                return OstpError.get(result.result());
            }
        }
        return OstpError.Error.CANCELED;
    }

    /**
     * Marks the object as locking before starting the activity, then waits in a loop until
     * something clears the flag and notifies on the same object; that flag is the only exit from
     * the loop besides interruption. It returns true after an interrupt, finishing the activity if
     * one was recorded, and false on a normal release, after clearing the stored activity.
     */
    private static boolean startActivityAndWait(SharedObject result, Intent intent) {
        result.setLocking(true);
        synchronized (result) {
            Fido.Instance().startActivity(intent);
            try {
                while (result.isLocking()) {               // to protect from spurious wakeup
                    result.wait();
                }
            }
            catch (InterruptedException e) {
                Logger.i(logTag, "InterruptedException");
                if (result.activity() != null) {
                    result.activity().finish();
                }
                return true;
            }
            result.setActivity(null);
            return false;
        }
    }

    /**
     * Returns an empty string when a cancel came before start, and null when the wait was
     * interrupted. It throws CHANGE_TOKEN when the activity reports RESULT_REFRESH_LIST. Otherwise
     * it returns the object the activity stored, which Authenticate uses as a tokenCombinationMap
     * key.
     */
    public String getSelectedToken(ArrayList<String> tokenList,String currentToken) throws TmException {
        String selectedToken = null;
        Intent intent = new Intent(Fido.Instance(), SelectAuthenticatorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putStringArrayListExtra("CHOOSETOKENLIST", tokenList);
        intent.putExtra("CURRENTTOKEN", currentToken);
        final SharedObject result = new SharedObject("");
        int lockId = SharedObject.acquireLockId(result);
        Logger.i(logTag, "lockId = " + lockId);
        intent.putExtra("LOCK", lockId);

        // check if cancel is received before start login activity
        if (!FidoCancelProcessor.allowStartActivity(lockId)) {
            SharedObject.releaseLockId(lockId);
            selectedToken = "";
        }
        else {
            intent.putExtra("CALLER_THREAD", android.os.Process.myTid());
            boolean doCancel = startActivityAndWait(result, intent);
            Logger.i(logTag, "lock.wait()...done");

            SharedObject.releaseLockId(lockId);
            if (!doCancel) {
                Integer choice = result.result();
                // The null check comes first because comparing a null Integer with == to an int
                // would unbox it and throw.
                if (choice != null && choice == SelectAuthenticatorActivity.RESULT_REFRESH_LIST) {
                    throw new TmException(TmError$Error.CHANGE_TOKEN);
                }
                selectedToken = result.object();
            }
        }
        return selectedToken;
    }

    /**
     * Conversion routine to convert a TM status to an OSTP error.
     * @param tmError TM error code (TmError)
     * @return OSTP error code (OstpError), or null if no TM status is given
     */
    private static OstpError.Error toOstpError(TmError$Error tmError) {
        // A null input returns null, which callers read as no token attempted. NOT_IN_WHITELIST
        // becomes BAD_REQUEST, and any value not listed falls back to FAILURE.
        OstpError.Error result = OstpError.Error.FAILURE;

        if (tmError == null) {
            return null;
        }

        switch (tmError) {
            case SUCCESS:
                result = OstpError.Error.SUCCESS;
                break;

            case CHANGE_TOKEN:
                result = OstpError.Error.CHANGE_TOKEN;
                break;

            case CANCELED:
                result = OstpError.Error.CANCELED;
                break;

            case UPDATE:
                result = OstpError.Error.UPDATE;
                break;

            case FAILURE:
                result = OstpError.Error.FAILURE;
                break;

            case SERVICE_UNAVAILABLE:
                result = OstpError.Error.SERVICE_UNAVAILABLE;
                break;

            case NOT_SUPPORTED:
                result = OstpError.Error.NOT_SUPPORTED;
                break;

            case BAD_TOKEN:
                result = OstpError.Error.BAD_TOKEN;
                break;

            case NOT_REGISTERED:
                result = OstpError.Error.NOT_REGISTERED;
                break;

            case NO_MATCH:
                result = OstpError.Error.NO_MATCH;
                break;

            case TRANSACTION_MODIFIED:
                result = OstpError.Error.TRANSACTION_MODIFIED;
                break;

            case NOT_IN_WHITELIST:
                result = OstpError.Error.BAD_REQUEST;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Validates the request origin and stores the server URL in the job.
     * @param aOStpReq OS Request parameters object (OSTPReqV011)
     * @param mJob Job with client request, server URL, and client calling info
     * @return OS error code (OstpError)
     */
    public OstpError.Error Preprocess(Job mJob, OSTPReqV011 aOStpReq) {
        Logger.i(logTag, "Preprocess( )");

        OstpError.Error status = OstpError.Error.SUCCESS;
        try {
            // Binder.getCallingUid gives the uid of the process sending the current binder call.
            // ValidateOrigin checks that uid with the server URL, the job's origin and its package
            // name.
            int clientUID = Binder.getCallingUid();
            AppListProcessor.ValidateOrigin(clientUID, aOStpReq.ServerURL, mJob.getOrigin(), mJob.getPackageName());
            // Stored only when validation did not throw.
            mJob.setServerUrl(aOStpReq.ServerURL);
        } catch (OstpException e) {
            Logger.e(logTag, e);
            status = e.error();
        }
        return status;
    }

    // Maps each non-silent token to the combination it belongs to.
    public void mapCombinationsWithDescription(ArrayList<ArrayList<AuthReqV011.TAID>> combinations) {
        // Unknown and silent tokens are not mapped, so the selector lists only non-silent tokens.
        for(ArrayList<AuthReqV011.TAID> singleCombination : combinations) {
            for(AuthReqV011.TAID singleToken: singleCombination) {
                if(!isSilentToken(singleToken.value))
                    tokenCombinationMap.put(singleToken.value, singleCombination);
            }
        }
    }

    /**
     * Returns true when any listed token known to TokenManager has SecTransView among its DSM
     * capabilities. Unknown tokens are printed and skipped; the loop does not stop at the first
     * match.
     */
    public boolean isTMConfirmViewExists(List<String> authList) {
        boolean tmAuthexists = false;

        for (String singleAuth: authList) {
            try {
                TokenManager$Token token = TokenManager.instance().token(singleAuth);
                for (DsmApi$TMCapabilityEnum tmCap : token.getDsmOut().Capabilities) {
                    if (tmCap == DsmApi$TMCapabilityEnum.SecTransView) {
                        tmAuthexists = true;
                    }
                }
            }
            catch(TmException te) {
                te.printStackTrace();
            }
        }

        return tmAuthexists;
    }

    /**
     * Returns null unless the permissions include "OEM-Info". The OEM is Build.MANUFACTURER, or
     * empty when that reports "unknown"; the OS is the release string; the version is this
     * package's versionName, or "Unknown" if package lookup fails.
     */
    private static MachineInfoAbstractV011 buildMachineInfo(String requiredInfo[]) {
        MachineInfoAbstractV011 mInfo = null;

        for (String info:requiredInfo) {
            if ( info.equals("OEM-Info") ) {

                final MachineInfoAbstractV011 result = new MachineInfoAbstractV011();

                result.OEMInfo = new MachineInfoAbstractV011.OEMInfoType();

                final String oem = android.os.Build.MANUFACTURER; // assume that manufacturer is OEM
                result.OEMInfo.MachineModel = new MachineInfoAbstractV011.OEMInfoType.MachineModelType();

                if( oem.equalsIgnoreCase("unknown") ) {
                    result.OEMInfo.MachineModel.OEM = "";
                }
                else {
                    result.OEMInfo.MachineModel.OEM = Build.MANUFACTURER;
                }
                result.OEMInfo.MachineModel.OS = Build.VERSION.RELEASE;

                // OSTP Info node
                result.OEMInfo.OSTPInfo = new MachineInfoAbstractV011.OEMInfoType.OSTPInfoType();
                result.OEMInfo.OSTPInfo.Vendor = "Sample Vendor";

                // Version
                final Context context = Fido.Instance().getApplicationContext();
                try {
                    final PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
                    result.OEMInfo.OSTPInfo.Version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    result.OEMInfo.OSTPInfo.Version = "Unknown";
                }
                mInfo = result;
                break;
            }
        }
        return mInfo;
    }

    /**
     * Top layer OSTP Request/Response processor.
     * @param ostpProcessor OS Request/Response parser and serializer provided by application (OstpProcessor)
     * @param aClientRequest client request/response object with client content and client info
     * @return OS error code (OstpError)
     */
    @Override
    public OstpError.Error ProcessOstp(RequestParser ostpProcessor, Object aClientRequest) {
        // Parses the request, checks the caller's origin, builds and queues a job, and runs it
        // only if the queue accepts it. The serialized response, details, registration id and
        // synced tokens are then copied onto the client's job, and the status is read back from
        // the response. An OstpException from parsing or validation becomes the returned status;
        // other exceptions propagate.
        OstpError.Error status = OstpError.Error.SUCCESS;
        Job mJob = null;

        try {
            Job aJob = (Job) aClientRequest;

            OSTPReqV011 osTpReq = (OSTPReqV011) ostpProcessor.parseRequest(aJob.getStrRequest());

            status = Preprocess(aJob, osTpReq);

            if (status.equals(OstpError.Error.SUCCESS)) {
                mJob = JobCreator.CreateJob(aJob, osTpReq,
                                ostpProcessor.newResponse(osTpReq), Ostp.VERSION_011);

                int addJobResult = JobQueue.addJob(mJob);

                if (addJobResult == OstpError.Error.SUCCESS.code()) {
                    // Hands this processor to the job, which runs the request's handler.
                    mJob.execute(this);
                }
                JobQueue.finalizeJob(mJob);

                aJob.setStrResponse(ostpProcessor.buildResponse(mJob.getResponse()));

                aJob.setRequestType(osTpReq.getCommand().toString());
                aJob.setOrigin(osTpReq.ServerURL);
                aJob.setExDetails(mJob.getExDetails());
                aJob.setRegistrationID(mJob.getRegistrationID());
                aJob.setSyncedRegTokens(mJob.getSyncedRegTokens());
                // The returned status comes from the response status that the handler wrote.
                status = OstpError.get(((OSTPRespV011) mJob.getResponse()).getStatusInt());
            }
        }
        catch (OstpException ex) {
            status = ex.error();
        }
        finally {
            if (mJob != null) {
                // The finally block also finalizes the job, so a queued job is finalized even when
                // building or copying the response throws.
                JobQueue.finalizeJob(mJob);
            }
        }

        return status;
    }

    /**
     * Authenticates one token. When aUserID is given, the reply must hold exactly one user with
     * that exact id, case-sensitive, or FAILURE is thrown. With a single reply user and no given
     * id, that user's id is adopted: aUserID null with reply user "u1" makes userId "u1". The
     * signed token is appended to aAuthTokens.
     */
    public TmError$Error getAuthTokens(
            final String aTokenId,
            ArrayList<AuthRespV011.TokenType> aAuthTokens,
            AuthenticateIn aIn, String aUserID)
            throws TmException {
        Logger.i(logTag, ":: getAuthTokens ( aTokenId = " + aTokenId +
                ";aUser = " + aUserID + ")");
        AuthenticateOut authRes =
                TokenManager.instance().token(aTokenId).authenticate(aIn);
        if (aUserID != null) {
            final boolean inputMatchUserName =
                    authRes.Users.size() == 1 ? aUserID.equals(
                            authRes.Users.get(0).UserID) : false;

            if (!inputMatchUserName) {
                throw new TmException(TmError$Error.FAILURE, "User name provided " +
                        "not matching the one on the list.");
            }
        }
        // With several reply users the given id is kept unchanged; with null, the token's auth
        // data stays empty.
        if (authRes.Users.size() > 1) {
            Logger.e(logTag, "This should never happen. " +
                    "outParam.Users.size()=" + authRes.Users.size());
                // The ASM is misbehaving...
        }
        else {
            aUserID = authRes.Users.get(0).UserID;
        }
        final AuthRespV011.TokenType rToken = new AuthRespV011.TokenType();
        populateTokenAuthData(aTokenId, rToken, authRes, aUserID);
        aAuthTokens.add(rToken);
        // This write to the shared field is how Authenticate learns which user the non-silent
        // token resolved.
        userId = aUserID;
        return TmError$Error.SUCCESS;
    }

    /**
     * Registers one token and appends its key registration data plus token info (TAID, vendor,
     * factor, install and security type) to rTokens. A returned RegistrationID is stored on the
     * job, so with several tokens the last one that returned an id wins.
     */
    public TmError$Error getRegTokens(String aRegTokenId,
            RegisterIn rIn,
            ArrayList<RegistrRespV011.RegTokenType> rTokens,
            Job aJob)
            throws TmException {
        Logger.i(logTag, ":: getRegTokens ( aRegTokenID = " + aRegTokenId + ")");
        final RegisterOut registerRes =
                TokenManager.instance().token(aRegTokenId).register(rIn);

        if(  registerRes != null && registerRes.RegistrationID != null ){
            aJob.setRegistrationID(registerRes.RegistrationID);
        }

        final RegistrRespV011.RegTokenType regToken = new RegistrRespV011.RegTokenType();

        regToken.KeyRegistration.Mode = registerRes.Mode.toString();
        regToken.KeyRegistration.Scheme = registerRes.Scheme.toString();
        regToken.KeyRegistration.KeyRegistrationData = registerRes.Data;

        final GetInfoOut infoRes =
                TokenManager.instance().token(aRegTokenId).info();

        regToken.Info.TokenID = aRegTokenId;
        regToken.Info.TAID = infoRes.Attestation.TAID;
        regToken.Info.Vendor = infoRes.Attestation.Vendor.Name;
        regToken.Info.VendorURL = infoRes.Attestation.Vendor.Website;
        regToken.Info.AuthFactor = infoRes.AuthFactor.toString();
        regToken.Info.Install = infoRes.Install.toString();
        regToken.Info.SecType = infoRes.SecType.toString();

        rTokens.add(regToken);

        return TmError$Error.SUCCESS;
    }

}
