/*
 * Implements a fingerprint token on top of TmCore$TmToken. Enrollment and identification both
 * create a new SpassFingerprintFIDO in samsungCore.vFingerprint, send it a request built from the
 * inherited serverChallenge, then call GetInputInfo. GetInputInfo starts a UI activity and blocks
 * the calling thread on a SharedObject until a result code is posted. It turns cancel and error
 * codes into TmException, and otherwise reads the matcher result into mFingerprintData. The token
 * also builds its GetInfo description once in the constructor, offers a GetUI screen with a
 * clear-data button, and can drop user records whose template the matcher no longer knows.
 */
package com.garletra.android.sample.tm.fpSamsung;

import static com.garletra.android.sample.tm.fpSamsung.SamsungCore.TAG;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.util.Base64;

import com.garletra.android.framework.api.AuthenticatorApi;
import com.garletra.android.framework.api.AuthenticatorApi$AuthFactorEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSchemeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSuiteEnum;
import com.garletra.android.framework.api.AuthenticatorApi$InstallEnum;
import com.garletra.android.framework.api.AuthenticatorApi$OpType;
import com.garletra.android.framework.api.AuthenticatorApi$RegModeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$RegSchemeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$SecTypeEnum;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.api.GetUIOut$Button;
import com.garletra.android.framework.api.GetUIOut$AuthFactor;
import com.garletra.android.framework.api.VendorInfo;
import com.garletra.android.framework.tm.core.GetInfoParams;
import com.garletra.android.framework.tm.core.TimeOutActivity;
import com.garletra.android.framework.tm.core.TmCore$TmToken;
import com.garletra.android.framework.tm.core.inf.ITmDbManager;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$UserParams;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.CancelProcessor;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.authenticator.AKException;
import com.dorrotro.authenticator.akTEE.FingerprintProxy;
import com.samsung.android.sdk.pass.fido.SpassFingerprintFIDO;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class SamsungToken extends TmCore$TmToken {
    /**
     * Key under which the enrollment attribute is stored and later looked up by GetEnrollmentIDEx.
     */
    private static final String ENROLLMENT_DATA = "Data";

    final SamsungCore samsungCore;

    /**
     * Base64 form of the last matcher result, set only at the end of a successful GetInputInfo and
     * returned by TSGetMatcherResult; null until then.
     */
    private byte[] mFingerprintData = null;

    public SamsungToken(SamsungCore aCore, String aId) {
        super(aCore, aId);
        samsungCore = aCore;
        fillTokenInfo();
        
        try {
            // deviceAkVersion gates filterInvalidUserRecord; if GetInfo fails it is 0, which turns
            // that filter off.
            deviceAkVersion = Integer.valueOf(TSGetAK().getinfo());
        } catch (AKException e) {
            deviceAkVersion = 0;
            Logger.e(TAG, "Failed to run GetInfo of AK.");
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Fills the inherited mTokenInfoOut that TSGetTokenInfo returns as is; it is called only from
     * the constructor.
     */
    private void fillTokenInfo() {
        Logger.i(TAG, "fillTokenInfo(mId = " + mId + ")");
        String version;
        try {
            PackageInfo pInfo = samsungCore.mCtx.getPackageManager().getPackageInfo(samsungCore.mCtx.getPackageName(), 0);
            version = pInfo.versionName;
            Logger.i(TAG, "fillTokenInfo(version = " + version + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Can't get application version.");
        }

        mTokenInfoOut.AuthFactor = AuthenticatorApi$AuthFactorEnum.Fingerprint;
        mTokenInfoOut.Description = "Samsung Fingerprint Sensor";
        mTokenInfoOut.Install = AuthenticatorApi$InstallEnum.Embedded;
        mTokenInfoOut.SecType = AuthenticatorApi$SecTypeEnum.Software;
        mTokenInfoOut.SecDisplay = false;
        // With no TAID configured, a default AK is selected by the given name; otherwise the
        // configured TAID and AK class name go into the attestation.
        if (samsungCore.mTAID.length() == 0) {
            this.TSSelectDefaultAK("NOK#(AK)FPSSAMAND(IN)");
        } else {
            mTokenInfoOut.Attestation.TAID = samsungCore.mTAID;
            mTokenInfoOut.Attestation.AkClassName = samsungCore.mAKClassName;
        }
        mTokenInfoOut.Attestation.Vendor.Name = "Example Vendor";
        mTokenInfoOut.Attestation.Vendor.Website = "vendor.example";
        mTokenInfoOut.AuthSuites.add(AuthenticatorApi$AuthSuiteEnum.ES256);
        mTokenInfoOut.AuthSuites.add(AuthenticatorApi$AuthSuiteEnum.RS256);
        mTokenInfoOut.RegModes.add(AuthenticatorApi$RegModeEnum.Asym1pass);
        mTokenInfoOut.AuthSchemes.add(AuthenticatorApi$AuthSchemeEnum.AUTH_JWS);
        mTokenInfoOut.RegSchemes.add(AuthenticatorApi$RegSchemeEnum.REG_JWS);

        VendorInfo vend = new VendorInfo();
        vend.Name = "Samsung, Inc";
        vend.Website = "samsung.com";
        // Vendors is replaced by a new list with one entry, not appended to.
        mTokenInfoOut.Vendors = new ArrayList<VendorInfo>();
        mTokenInfoOut.Vendors.add(vend);

        // Serialized only for the log line below.
        String tokenInfoStr = new Gson().toJson(mTokenInfoOut);
        Logger.i(TAG, "fillTokenInfo(tokenInfoStr = " + tokenInfoStr + ")");
    }

    @Override
    public GetInfoOut TSGetTokenInfo() {
        return mTokenInfoOut;
    }

    @Override
    public void TSEnroll(String userName,
                         final GetInfoParams params) throws TmException {
        // Each enrollment gets a new SpassFingerprintFIDO; GetInputInfo later uses this same
        // object for the matcher request, so it must be set before GetInputInfo runs.
        samsungCore.vFingerprint = new SpassFingerprintFIDO(samsungCore.mCtx);

        try {
            byte[] request = FingerprintProxy.generateFIDORequest(1, serverChallenge);
            samsungCore.vFingerprint.processFIDO(request);
        } catch (Exception e) {
            Logger.e(TAG, "processFIDO error: " + e.getMessage());
            // Any failure of the first request is reported as FAILURE and no UI is shown.
            throw new TmException(TmError$Error.FAILURE, "processFIDO failed.");
        }

        // use enrollment scenario
        mEnrollmentAttributes.put(ENROLLMENT_DATA, GetInputInfo(1, params));
    } 

    @Override
    public String
            TSIdentify(final GetInfoParams params) throws TmException {
        samsungCore.vFingerprint = new SpassFingerprintFIDO(samsungCore.mCtx);

        try {
            byte[] request = FingerprintProxy.generateFIDORequest(1, serverChallenge);
            samsungCore.vFingerprint.processFIDO(request);               
        } catch (Exception e) {
            Logger.e(TAG, "processFIDO error: " + e.getMessage());
            throw new TmException(TmError$Error.FAILURE, "processFIDO failed.");
        }

        String result = null;
        // 1: registration scenario, 2: authentication scenario
        int ui = params.mIdentifyForReg ? 1 : 2;

        // GetInputInfo runs before the lookup, so the user completes the UI step even when no
        // enrollment ID comes back.
        result = samsungCore.mDbManager.GetEnrollmentIDEx(mId,
                                              ENROLLMENT_DATA,
                                              GetInputInfo(ui, params));

        // A null or empty ID is reported as NOT_REGISTERED.
        if (result == null || result.length() == 0) {
            throw new TmException(TmError$Error.NOT_REGISTERED);
        }

        return result;
    }        

    private String GetInputInfo(final int aUI, final GetInfoParams aParams)
                                                              throws TmException {
        Logger.i(TAG, "GetInputInfo(style = " + aUI + ")");

        // The SharedObject carries this token in tmpObject; acquireLockId registers it and returns
        // the id the started activity receives as the LOCK extra.
        SharedObject lock =
                new SharedObject("");
        lock.tmpObject = this;
        int lockId = SharedObject.acquireLockId(lock);
        Logger.i(TAG, "lockId = " + lockId);

        // Checks that the id actually resolves to the lock before any activity is started.
        if (SharedObject.getLock(lockId) == null) {
            Logger.d(TAG, "Failed to create shared object.");
            throw new TmException(TmError$Error.FAILURE).setDetails("{\"errorDetails\" : \"failed to create shared object.\"}");
        }

        // start activity
        Intent intent =
                GetInputInfoIntentHelper(aUI,
                                         aParams,
                                         SamsungCustomNativeUIActivity.class,
                                         lockId);

        // The lock is held from before startActivity until wait releases it, so code that posts
        // the result under the same lock cannot do so before this thread is waiting.
        synchronized( lock ) {

            samsungCore.mCtx.startActivity(intent);
            startTimeOutWithHandler(new TimeOutActivity(lock));

            // The loop re-checks result() after each wake-up, so a spurious wake-up or an
            // interrupt, which is only logged, does not end the wait early.
            while (lock.result() == null) {
                try {
                    Logger.i(TAG,
                             "lock.wait() for SamsungCustomNativeUIActivity...");
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.w(TAG, e);
                }
            }
        }

        Logger.i(TAG, "lock.wait()...done");
        SharedObject.releaseLockId(lockId);

        // launch HTML UI activity in case of custom UI request
        if (lock.result().intValue() == 10) {
            // Result 10 starts a second, HTML-based UI under a fresh lock and id; from here lock
            // refers to this second round, whose result is the one decoded below.
            lock =
                    new SharedObject("");
            lock.tmpObject = this;
            lockId = SharedObject.acquireLockId(lock);
            Logger.i(TAG, "lockId = " + lockId);

            if (SharedObject.getLock(lockId) == null) {
                Logger.d(TAG, "Failed to create shared object.");
                throw new TmException(TmError$Error.FAILURE).setDetails("{\"errorDetails\" : \"failed to create shared object.\"}");
            }

            intent =
                    GetInputInfoIntentHelper(aUI,
                                             aParams,
                                             SamsungHTMLActivity.class,
                                             lockId);

            synchronized( lock ) {
                samsungCore.mCtx.startActivity(intent);
                startTimeOutWithHandler(new TimeOutActivity(lock));

                while (lock.result() == null) {
                    try {
                        Logger.i(TAG, "lock.wait() for SamsungHTMLActivity...");
                        lock.wait();
                    } catch (InterruptedException e) {
                        Logger.w(TAG, e);
                    }
                }
            }

        }

        SharedObject.releaseLockId(lockId);

        // Result codes map to errors: 16 is CANCELED, with coordinates from the object when it
        // holds any, and 15 is CHANGE_TOKEN with the clicked id. 12 is CANCELED with the clicked
        // id, and 14 and 13 are FAILURE with fixed details. Any other code goes on to read the
        // matcher result.
        if (lock.result().intValue() == 16) {
            if (!lock.object().isEmpty()) {
                // canceled from HTML UI
                String details = "{\"coordinates\" : " + lock.object() + "}";
                throw new TmException(TmError$Error.CANCELED).setDetails(details);
            } else {
                // canceled from native UI
                throw new TmException(TmError$Error.CANCELED);
            }
        } else if (lock.result().intValue() == 15) {
            // JSONObject.quote escapes the clicked id into a JSON string literal, whereas the
            // coordinates above are inserted unquoted.
            String details = "{\"clickedID\" : " + JSONObject.quote(lock.object()) + "}";
            throw new TmException( TmError$Error.CHANGE_TOKEN ).setDetails( details );
        }
        // authentication canceled from native UI
        else if (lock.result().intValue() == 12) {
            String details = "{\"clickedID\" : " + JSONObject.quote(lock.object()) + "}";
            throw new TmException(TmError$Error.CANCELED).setDetails(details);
        } else if (lock.result().intValue() == 14) {
            throw new TmException(TmError$Error.FAILURE).setDetails("{\"errorDetails\" : \"Too many failed attempts.\"}");
        } else if (lock.result().intValue() == 13) {
            throw new TmException(TmError$Error.FAILURE).setDetails("{\"errorDetails\" : \"processFido failed with error.\"}");
        }

        try {
            byte[] request = FingerprintProxy.generateFIDORequest(2, serverChallenge);
            
            byte[] result = samsungCore.vFingerprint.processFIDO(request);

            // The first four bytes of the matcher answer are skipped: a 20-byte answer encodes
            // bytes 4 to 19, 16 bytes, as 24 Base64 characters with no line breaks.
            mFingerprintData =
                    Base64.encode(result, 4, result.length - 4,
                                  Base64.NO_WRAP);
            
            // An answer of exactly four bytes encodes to an empty array and lands here; a null
            // answer throws earlier; both end as the FAILURE below.
            if (mFingerprintData == null || mFingerprintData.length == 0) {
                Logger.e(TAG, "Matcher result is null or empty.");
                throw new Exception();
            }
        } catch (Exception e) {
            Logger.e(TAG, "processFIDO threw an exception-" + e.toString());
            throw new TmException(TmError$Error.FAILURE,
                                  "Failed to retrieve matcher result.");
        }

        // GenerateEnrollmentData returns a fixed string, so every successful run yields the same
        // value for enrollment and identification alike.
        return GenerateEnrollmentData();
    }

    /**
     * Builds the extras the UI activities read: the lock id, the UI style, button, logo, domain
     * and custom-UI settings, the server challenge and the change-token settings.
     */
    Intent GetInputInfoIntentHelper(int aUI, final GetInfoParams aParams,
                                    Class<?> aActivityName, int aLockId)
                                                                        throws TmException {
        Intent intent = new Intent(samsungCore.mCtx, aActivityName);
        // NEW_TASK lets the activity start from a Context that is not an Activity; CLEAR_TOP
        // removes any activities above an existing instance of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Logger.i(TAG, "params.getCustomUIJson() = " + aParams.getCustomUIJson());

        intent.putExtra("LOCK", aLockId);
        intent.putExtra("UI", aUI);
        intent.putExtra("IS_BUTTON_PRESENT", aParams.getIsButtonPresent());
        intent.putExtra("BUTTON_TEXT", aParams.getButtonText());
        intent.putExtra("LOGO_PATH", aParams.getRPLogoPath());
        intent.putExtra("DOMAIN_NAME", aParams.getDomainName());
        intent.putExtra("CUSTOM_UI", aParams.getCustomUIJson());
        intent.putExtra("SERVER_CHALLENGE", serverChallenge);
        intent.putExtra("CHANGE_TOKEN_ENABLED", aParams.getChangeTokenButtonIsEnabled());
        intent.putExtra( "CHANGE_TOKEN_TEXT", aParams.getChangeTokenButtonText());

        String transText = aParams.getTransText();
        if (transText != null) {
            String transTextPlain = null;
            try {
                // TRANS_TEXT carries the Base64-decoded transaction text in the platform default
                // charset; if decoding fails the extra is still added, holding null. It is left
                // out only when getTransText returns null.
                transTextPlain = new String(Base64.decode(transText, Base64.DEFAULT));
            } catch (Exception e) {}
            intent.putExtra("TRANS_TEXT", transTextPlain);
        }

        // check if request was canceled prior to UI launch
        if (!CancelProcessor.allowStartActivity(aLockId)) {
            // cleanup
            SharedObject.releaseLockId(aLockId);
            // A cancel requested before the UI starts releases the lock id here and throws
            // CANCELED, so no activity is launched.
            throw new TmException(TmError$Error.CANCELED, "Process canceled from RP");
        }

        // The id of the thread that will block waiting for the activity.
        intent.putExtra("CALLER_THREAD", Process.myTid());

        return intent;
    }

    private String GenerateEnrollmentData() {            
        String res = "FRAMEWORK_FPSAMSUNG";
        return res;
    }

    @Override
    public GetUIOut TSGetTokenUI() throws TmException {
        // Builds the authenticator screen: two drawables become PNG Base64 strings, the text comes
        // from resources, and one clear-data button is added.
        Resources resources = samsungCore.mContext.getResources();

        Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.fpsamsung_icon);
        Bitmap b2 = BitmapFactory.decodeResource(resources, R.drawable.fpsamsung_launcher_icon);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        b2.compress(Bitmap.CompressFormat.PNG, 100, stream2);
        byte[] byteArray = stream.toByteArray();
        byte[] byteArray2 = stream2.toByteArray();

        GetUIOut getUiOut = new GetUIOut();
        getUiOut.Text = resources.getString(R.string.fpsamsung_msg_getui_text);
        getUiOut.Title = resources.getString(R.string.fpsamsung_msg_getui_title);
        getUiOut.Icon = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        getUiOut.BtnIcon = Base64.encodeToString(byteArray2, Base64.NO_WRAP);
        getUiOut.AuthFactor = new GetUIOut$AuthFactor();
        getUiOut.AuthFactor.Id = AuthenticatorApi$AuthFactorEnum.Fingerprint;
        getUiOut.AuthFactor.Title = samsungCore.mContext.getString( R.string.fpsamsung_tm_title );
        getUiOut.AuthFactor.Text = samsungCore.mContext.getString( R.string.fpsamsung_tm_text );
        getUiOut.HelpURL = resources.getString(R.string.fpsamsung_learn_more_url);


        Gson gson = JsonObjectAdapter.GsonBuilder().create();

        // buttons
        boolean isLocalRegPresent = samsungCore.mDbManager.isTokenRegistered(mId, null, null);

        // clear fp data
        GetUIOut$Button dataClear = new GetUIOut$Button();
        dataClear.Name = resources.getString(R.string.fpsamsung_msg_getui_button_cleardata);
        dataClear.Id = 1;
        // The clear-data button is enabled only when the database reports this token as registered
        // with no URL or user name given.
        if (isLocalRegPresent) {
            dataClear.Enabled = true;
        } else {
            dataClear.Enabled = false;
        }
        dataClear.ConfirmText = resources.getString( R.string.fpsamsung_ays_prov_data );
        AuthenticatorApi authenticatorApi = new AuthenticatorApi();
        authenticatorApi.Op = AuthenticatorApi$OpType.Deregister.name();
        DeregisterIn in = new DeregisterIn();
        // The empty DeregisterIn is stored as a JSON tree under In, and the whole request is
        // serialized into the button's Action string with the same Gson.
        authenticatorApi.In = (JsonObject) gson.toJsonTree(in);
        dataClear.Action = gson.toJson(authenticatorApi);
        getUiOut.Button.add(dataClear);

        return getUiOut;
    }

    @Override
    public byte[] TSGetMatcherResult() {
        // May be null if no GetInputInfo has completed on this token.
        return mFingerprintData;
    }                       

    @Override
    public List<ITmDbManager$UserParams> filterInvalidUserRecord(List<ITmDbManager$UserParams> records) {
        // Records pass through unchanged for AK versions below 2, including 0 when GetInfo failed,
        // and outside strict mode.
        if (deviceAkVersion < 2 || !mAuthInParams.strictMode) {
            return records;
        }
        
        Iterator<ITmDbManager$UserParams> iterator = records.iterator();
        
        // Records are removed through the iterator, which edits the caller's list in place; the
        // same list is returned.
        while (iterator.hasNext()) {
            ITmDbManager$UserParams userParam = iterator.next();
            
            try {
                String tid = userParam.TID;
                
                // Records without a template ID are kept.
                if (tid == null || tid.equals("")) {
                    // Enrollment data does not have template ID.
                    // This is a record generated by old version of client. 
                    Logger.i(TAG, "Record was generated in old client. No template ID");
                    continue;
                }
                
                byte[] data = FingerprintProxy.generateFIDORequest(4, Collections.singletonList(tid));
                byte[] result = samsungCore.mSpassManager.processFIDO(data);                                        
                
                if (result != null) {
                    // The status is decoded as in SamsungDBManager; an error status, an answer
                    // shorter than five bytes or a fifth byte of 0 drops the record.
                    int code = (result[0] & 0xFF) + (result[1] << 8) & 0xFFFF;

                    if (code != 0 || result.length < 5 || result[4] == 0) {
                        // no template ID found, remove the profile
                        iterator.remove();
                    }
                }                    
            } catch (Exception e) {
                // If the matcher query throws, the record is kept and the next one is checked.
                Logger.e(TAG, "Error to AK.");
            } 
        }
        
        return records;
    }
}
