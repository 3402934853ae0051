/*
 * Obtains a push registration token for a sender ID and caches it in the "GCMPreferences" shared
 * preferences, together with the app version code and the device's Settings.Secure.ANDROID_ID.
 * getRegId returns the cached token only when the cached version and device ID both still match.
 * Otherwise it returns null and, if Google Play Services is available, starts a worker thread.
 * That thread registers with GoogleCloudMessaging, stores the new token and posts the result to
 * the static handler. The handler then passes the token, possibly null, to the
 * RegistrationIdListener given to getRegId.
 */
package com.garletra.android.framework.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.garletra.android.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushNotificationProcessor
{
    /**
     * Preference key under which the device ID from the last successful registration is stored.
     */
    public static final String ANDROID_ID = "AndroidID";
    public static final String PUSH_MSG = "push_msg";

    static final String tag = PushNotificationProcessor.class.getSimpleName();

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads this class, and listener callbacks run there rather than on the registration
     * thread.
     */
    static Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message message) {
            // The worker puts the token under "reg_id" and the listener in message.obj, and a null
            // token is passed on unchanged.
            final String regId = message.getData().getString("reg_id");
            Logger.i(tag, "Registration ID : " + regId);
            if (message.obj != null) {
                ((RegistrationIdListener)message.obj).onRegIdReceived(regId);
            }
        }
    };

    Context context = null;

    public PushNotificationProcessor(final Context context)
    {
        this.context = context;
    }

    /**
     * regId is used as the sender ID: it is the preference key for the cached token and the
     * argument to gcm.register. A fresh token never comes back as the return value; it arrives
     * later through the listener.
     */
    public String getRegId(final String regId, final RegistrationIdListener listener)
    {
        final SharedPreferences prefs = getPreferences();
        String token = prefs.getString(regId, "");
        // Three checks run in order: a token is stored, the version code stored under the token
        // itself as key matches the current one, and the stored device ID equals the current one.
        // The first failure clears token.
        if (token == null)
        {
            Logger.w(tag, "Registration not found.");
            token = null;
        }
        else if (prefs.getInt(token, Integer.MIN_VALUE) != getAppVersionCode())
        {
            Logger.w(tag, "App version changed.");
            token = null;
        }
        else if (!prefs.getString(ANDROID_ID, "").equals(android.provider.Settings.Secure.getString(context.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID)))
        {
            Logger.w(tag, "Android version has changed.");
            token = null;
        }

        if (token == null)
        {
            // Any result other than SUCCESS stops here, and only non-recoverable codes are logged.
            // In that case no thread starts, the listener is never called and null is returned.
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            boolean valid = true;
            if (resultCode != ConnectionResult.SUCCESS)
            {
                if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                {
                    Logger.w(tag, "isGooglePlayServicesAvailable error " + resultCode);
                }
                valid = false;
            }

            if (valid)
            {
                final Runnable registrationTask = new Runnable() {
                    @Override
                    public final void run()
                    {
                        // A null sender ID skips registration and saving, but the listener is
                        // still notified, with null.
                        String token = null;
                        if (regId != null)
                        {
                            token = null;
                            // sleepTime doubles before each wait and retries stop once it reaches
                            // MAX_WAIT. That gives waits of 200, 400, 800, 1600, 3200 and 6400 ms:
                            // at most seven register attempts and about 12.6 seconds of sleeping.
                            int sleepTime = 100;
                            final int MAX_WAIT = 7000;
                            boolean retry = false;
                            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                            do
                            {
                                retry = false;
                                try
                                {
                                    // An IOException leaves token null and falls through to the
                                    // fallback below, so a failed call still counts as an attempt.
                                    token = gcm.register(regId);
                                }
                                catch (final IOException e)
                                {
                                    Logger.e(tag, "Error : " + e.getMessage());
                                }

                                if (token == null)
                                {
                                    // If GcmIntentService.getRegId() already holds a token, the
                                    // loop ends without another register call.
                                    token = GcmIntentService.getRegId();
                                    if (token == null)
                                    {
                                        // Back off before the next attempt
                                        sleepTime *= 2;
                                        if (sleepTime < MAX_WAIT)
                                        {
                                            try
                                            {
                                                Thread.currentThread().sleep(sleepTime);
                                            }
                                            catch (final InterruptedException e)
                                            {
                                                Logger.e(tag, "Error : " + e.getMessage());
                                            }
                                            retry = true;
                                        }
                                    }
                                }
                            } while (retry);

                            if (token != null)
                            {
                                final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                                final int appVersion = getAppVersionCode();
                                Logger.i(tag, "Sender ID : " + regId);
                                Logger.i(tag, "Android ID : " + androidId);
                                Logger.i(tag, "App Version : " + appVersion);
                                Logger.i(tag, "Reg ID : " + token);
                                final SharedPreferences.Editor editor = getPreferences().edit();
                                // Same layout that getRegId reads: sender ID to token, token to
                                // version code, and ANDROID_ID to device ID. commit writes
                                // synchronously on this worker thread.
                                editor.putInt(token, appVersion);
                                editor.putString(regId, token);
                                editor.putString(ANDROID_ID, androidId);
                                editor.commit();
                            }
                        }

                        if (listener != null)
                        {
                            final Message msg = handler.obtainMessage();
                            msg.obj = listener;
                            final Bundle bundle = new Bundle();
                            bundle.putString("reg_id", token);
                            msg.setData(bundle);
                            handler.sendMessage(msg);

                        }
                    }

                };

                new Thread(registrationTask).start();
            }
            else
            {
                Logger.w(tag, "No valid Google Play Services APK found.");
            }
        }
        return token;
    }

    final SharedPreferences getPreferences()
    {
        return context.getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE);
    }

    final int getAppVersionCode()
    {
        try
        {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            // Both getRegId and the worker thread call this, so either can throw it.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
