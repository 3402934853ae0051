/*
 * Sets up and exposes one shared Samsung fingerprint token core. initialize assigns the DB
 * manager, runs the superclass setup, then creates the fingerprint FIDO manager and crypto module,
 * loads the DB and adds one SamsungToken under the stored device ID when the Spass SDK starts and
 * the checked feature is enabled. ReadAKTypeConfig reads two properties from a file in the app's
 * files folder and needs the context set by initialize. getInfo reports a single capability.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.content.Context;

import com.garletra.android.framework.api.DsmApi$TMCapabilityEnum;
import com.garletra.android.framework.api.DsmGetInfoOut;
import com.garletra.android.framework.tm.core.TmCore;
import com.garletra.android.framework.tm.core.inf.ITmEncryptDecrypt;
import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.fido.SpassFingerprintFIDO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SamsungCore extends TmCore {
    SpassFingerprintFIDO mSpassManager;

    public SpassFingerprintFIDO vFingerprint;

    static final String TAG = SamsungCore.class.getSimpleName();

    Context mCtx = null;
    String mAKClassName = "";
    String mTAID = "";
    private static final String TOKEN_TAID = "NOK#(AK)FPSSAMAND(IN)";

    /**
     * Built eagerly, and the constructor is private, so instance() is the only way in and every
     * caller shares one token list and one config.
     */
    private static SamsungCore mInstance = new SamsungCore();

    private Spass spass;

    private SamsungCore() {
        spass = new Spass();
    }

    boolean isEnhancedSecuritySupported() {
        return spass.isFeatureEnabled(1);
    }

    public static SamsungCore instance() {
        return mInstance;
    }

    @Override
    public void initialize(String appRoot, ITmEncryptDecrypt encryptDecrypt, Context c) throws TmException {
        // This is assigned before super.initialize is called, but load() runs only later, once
        // mCtx and the crypto module are in place.
        mDbManager = new SamsungDBManager(this);
        super.initialize(appRoot, encryptDecrypt, c);

        Logger.i(TAG, String.format("initialize(aFilePath = %s)", appRoot));
        mCtx = c;
        mSpassManager = new SpassFingerprintFIDO(mCtx);
        mCryptoModule = new CryptoModule(appRoot, mCtx);
        mDbManager.load();
        // The device ID comes from the DB loaded on the line above, so load must come first.
        String tokenId = mDbManager.GetDeviceID();

        Logger.i(TAG, String.format("initialize(tokenId = %s)", tokenId));

        try {

            spass.initialize(mCtx);

            if (spass.isFeatureEnabled(0)) {
                mTokenList.add(new SamsungToken(this, tokenId));
            }
        } catch (SsdkUnsupportedException e) {
            Logger.e(TAG, "Samsung fingerprint not supported by system.");
        }
    }

    /**
     * mCtx is only set by initialize, so calling this first throws a NullPointerException from
     * getFilesDir.
     */
    public final void ReadAKTypeConfig() {
        String typeName = null;
        String typeVersion = null;
        String logMsg = "Could not close MFAC.conf file";
        String loadLogMsg = "Could not load MFAC.conf file";
        Logger.i(TAG, "ReadAKTypeConfig called");
        
        // The app's own files folder, which no other app can write to.
        final File path = new File(mCtx.getFilesDir(), "MFAC.conf");
        final Properties properties = new Properties();
        FileInputStream fi = null;
        
        try {
            fi = new FileInputStream(path);
            properties.load(fi);
            typeName = properties.getProperty("fpSamsung.akClassName");
            typeVersion = properties.getProperty("fpSamsung.AAID");

            // Both keys must be present; if the file has only fpSamsung.akClassName, neither field
            // changes and both keep their earlier values, "" by default.
            if (typeName != null && typeVersion != null) {
                /** Setting the AKClassName */
                mAKClassName = typeName;
                /** Setting the TAID */
                mTAID = typeVersion;
            }
        } catch (final FileNotFoundException e) {             
            Logger.w(TAG, "Could not find MFAC.conf file");
        } catch (final IOException e) {
            Logger.w(TAG, loadLogMsg);
        } finally {
            // The stream is closed on every path, even after a failed load, and a failed close is
            // only logged.
            try {
                if (fi != null) {
                    fi.close();
                }
            } catch (IOException e) {
                Logger.w(TAG, logMsg);
            }
        }
    }

    @Override
    public DsmGetInfoOut getInfo() {
        DsmGetInfoOut getInfoOut = new DsmGetInfoOut();
        getInfoOut.Capabilities.add(DsmApi$TMCapabilityEnum.SecTransView);
        return getInfoOut;
    }
}
