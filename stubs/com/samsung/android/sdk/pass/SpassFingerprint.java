/*
 * Stand-in for the Samsung Pass SDK's SpassFingerprint (device SDK, not served by a registry).
 * An identify request is answered on the main thread by the finger that FingerprintSensor says
 * the user puts on the sensor; the system dialog and the enrollment screen are not drawn.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.fingerprint.FingerprintSensor;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IdentifyListener identifying;

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return FingerprintSensor.hasEnrolledFinger();
    }

    /**
     * The user enrolls a finger on the system screen, then returns.
     */
    public void registerFinger(Context context, final RegisterListener listener) {
        FingerprintSensor.enrollFinger();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        });
    }

    public void startIdentify(IdentifyListener listener) {
        identify(listener);
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        identify(listener);
    }

    public synchronized void cancelIdentify() {
        identifying = null;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
    }

    public void setDialogBgTransparency(int transparency) {
    }

    public void setDialogTitle(String title, int color) {
    }

    public void setDialogIcon(String iconName) {
    }

    private synchronized void identify(final IdentifyListener listener) {
        if (identifying != null) {
            throw new IllegalStateException("Identify request is denied because a previous request is still in progress.");
        }
        identifying = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (identifying != listener) {
                    return;
                }
                listener.onReady();
                listener.onStarted();
                Integer status = FingerprintSensor.touch();
                // Nobody touches the sensor: the request stays open until it is cancelled.
                if (status != null) {
                    synchronized (SpassFingerprint.this) {
                        identifying = null;
                    }
                    listener.onFinished(status);
                }
            }
        });
    }
}
