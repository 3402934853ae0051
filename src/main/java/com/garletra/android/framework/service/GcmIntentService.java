/*
 * Handles wakeful push intents on the IntentService worker thread. An intent carrying a non-empty
 * registration_id only stores it in the static regId, which getRegId exposes. Any other intent
 * with extras posts a notification showing textToDisplay; tapping it opens PushNotActivity with
 * the message under push_msg. In every case the wakeful intent is completed at the end, which
 * releases its wake lock.
 */
package com.garletra.android.framework.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.garletra.android.framework.ui.PushNotActivity;
import com.dorrotro.mfac.service.resources.R;

public class GcmIntentService extends IntentService {
    /**
     * Every notification uses this same id, so a new push replaces the one still shown instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private NotificationManager notificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            String recvRegid = intent
                    .getStringExtra("registration_id");
            if (recvRegid != null && recvRegid.length() != 0)
                regId = recvRegid;
            else {
                String pushMessage = extras.getString("message");
                String textToDisplay = extras.getString("textToDisplay");

                notificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notIntent = new Intent(this, PushNotActivity.class);
                notIntent.putExtra("push_msg", pushMessage);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
                // its push_msg extra, so a tap opens the activity with the latest message.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, notIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        this)
                        .setSmallIcon(R.drawable.fido_icon)
                        .setContentTitle(getString(R.string.notification_title))
                        .setContentText(textToDisplay).setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent);
                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
        // Release the wake lock held for this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Static, so the last registration ID outlives each short-lived service instance within the
     * process; it stays null until a registration intent arrives.
     */
    private static String regId = null;

    public static String getRegId() {
        return regId;
    }

}
