/*
 * Checks in the background whether new dictionary content exists and tells the user about it. Each
 * start reads the last update date and asks the server, through ApiClient, how many words and
 * sentences have appeared since then. If either count is above zero, it posts a notification whose
 * tap opens MainActivity. Both the success and the failure callback end in finishCheck, which
 * records the check in AppPreferences and stops the service.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.elberio.englishmyanmardictionary.MainActivity;
import com.elberio.englishmyanmardictionary.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateService extends Service {

    NotificationManagerCompat notificationManager;
    /**
     * Timestamp from AppUtils.getLastUpdatedDate, sent as the last path segment of the check URL.
     */
    private long lastCheckTime;

    private NotificationCompat.Builder notificationBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = NotificationManagerCompat.from(this);
    }

    /**
     * Any exception from reading the date or sending the request is swallowed. START_NOT_STICKY
     * keeps the system from rerunning a check that was killed; the next check waits until
     * something starts the service again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            lastCheckTime = AppUtils.getLastUpdatedDate();
            checkForUpdates();
        }catch (Exception e){

        }

        return START_NOT_STICKY;
    }

    private void checkForUpdates(){
        // The URL becomes checkUpdatePath + "/" + lastCheckTime, so a lastCheckTime of 1500
        // requests checkUpdatePath/1500 under ApiClient's base.
        ApiClient.get(ApiClient.checkUpdatePath + "/"+lastCheckTime, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                finishCheck();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Only a 200 reply is read; any other success code still reaches finishCheck but
                // shows nothing.
                if (statusCode == 200) {
                    try {
                        // A missing or non-integer key makes getInt throw JSONException, which is
                        // swallowed: no notification appears, but the check still finishes. The
                        // keys must match the response's spelling exactly.
                        int wordsCount = response.getInt("wordCount");
                        int sentencesCount = response.getInt("sentenseCount");
                        if(wordsCount > 0 || sentencesCount > 0){
                            // show a notification
                            showUpdateNotification(wordsCount, sentencesCount);
                        }
                    } catch (JSONException e) {

                    }
                }
                // Reached after the notification path and after a swallowed JSONException, so the
                // check is recorded and the service stops either way.
                finishCheck();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Builds a fresh notification on each call and posts it under id 1000, so a newer result
     * replaces an older one that is still showing.
     */
    private void showUpdateNotification(int wordCount, int sentenceCount){

        if (AppUtils.isOreoOrNewer()) {
            // The update service's channel, made as it makes it, so either may create it first.
            NotificationChannel channel = new NotificationChannel("wwuusss_ch_id",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // The channel id must match the channel created above; on Oreo and newer, a notification
        // on a channel that does not exist is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "wwuusss_ch_id");

        builder.setTicker(getString(R.string.update_notify_ticker));
        builder.setContentTitle(getString(R.string.app_name));
        // The format string receives wordCount, then sentenceCount, so its placeholders must
        // follow that order.
        String msg = String.format(getString(R.string.update_notify_text), wordCount, sentenceCount);
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setWhen(System.currentTimeMillis());

        notificationBuilder = builder;

        Intent intent = createMainIntent();
        // A code from 0 to 99, drawn fresh each time.
        int requestCode = randomRequestCode();

        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentIntent(contentIntent);

        notificationManager.notify(1000, notificationBuilder.build() );
    }

    /**
     * Called from both response callbacks; stopSelf ends the service after the last-check
     * preference is written.
     */
    private void finishCheck() {
        // Update last check
        AppPreferences.getInstance(this).updateLastCheck();
        stopSelf();
    }

    /**
     * Tags the launch with its own action. CLEAR_TOP with SINGLE_TOP brings a running MainActivity
     * forward instead of stacking a new one.
     */
    private Intent createMainIntent(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("ACTION_CHECK_UPDATE_WORD");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    private int randomRequestCode(){
        return new Random().nextInt(100);
    }

}
