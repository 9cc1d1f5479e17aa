/*
 * Watches the clipboard and opens a popup for copied text. onCreate registers the service as a
 * clipboard listener; the first action checked in onStartCommand posts an ongoing notification and
 * moves the service to the foreground, and the stopMonitor action takes it down.
 * onPrimaryClipChanged filters each change: a valid single word goes to WordPopupActivity, Myanmar
 * text goes to FontPopupActivity unless the clip carries the converter's own label, and anything
 * else is ignored. The callback hands the text to a main-looper Handler, which builds and starts
 * the popup intent.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.elberio.englishmyanmardictionary.FontPopupActivity;
import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.WordPopupActivity;

public class ClipboardMonitor extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Set in onCreate; onDestroy checks it for null before removing the listener.
     */
    private ClipboardManager clipboardManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener is the service itself and stays registered until onDestroy removes it.
        clipboardManager.addPrimaryClipChangedListener(this);

        // Clears any foreground state at creation; the service becomes foreground only when the
        // start action calls showForegroundNotification.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
    }

    /**
     * START_STICKY for the start action lets the system recreate the monitor after killing it;
     * such a restart arrives with a null intent and falls through to the default result, like
     * unknown actions do.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {

                String action = intent.getAction();

                if (action.equals("com.elberio.englishmyanmardictionary.ssssMMoonn")) {
                    showForegroundNotification();
                    return START_STICKY;
                }else if (action.equals("com.elberio.englishmyanmardictionary.stopMonitor")) {
                    stopMonitoring();
                    return START_NOT_STICKY;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Both notification actions are broadcasts to ClipboardMonitorReceiver: a tap sends the
     * show-search-popup action, and dismissing sends stopMonitor, which the receiver turns into a
     * stop of this service.
     */
    private void showForegroundNotification(){

        Intent searchIntent = new Intent("com.elberio.englishmyanmardictionary.showSearchPopup");
        searchIntent.setClass(getApplicationContext(), ClipboardMonitorReceiver.class);

        Intent dismissIntent = new Intent("com.elberio.englishmyanmardictionary.stopMonitor");
        dismissIntent.setClass(getApplicationContext(), ClipboardMonitorReceiver.class);

        // Both PendingIntents use request code 0, but their actions differ, so the system treats
        // them as distinct and neither replaces the other.
        PendingIntent pendingDismissIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        if (AppUtils.isOreoOrNewer()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("zawuni-elberio",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "zawuni-elberio" );
        builder.setSmallIcon(R.drawable.ic_notify_clip);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentIntent(PendingIntent.getBroadcast(getApplicationContext(), 0,
                searchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


        // On Jelly Bean and newer, the notification is ongoing and cannot be swiped away, so its
        // action button is the way to stop monitoring; on older versions it can be swiped, and the
        // delete intent stops the monitor instead.
        if(AppUtils.isJellyBeanOrNewer()){
            builder.setOngoing(true);
            builder.setContentText(getString(R.string.notification_context_detail));
            builder.addAction(R.drawable.baseline_content_paste_24, getString(R.string.dismiss_notification_action_title), pendingDismissIntent);
        }else{
            builder.setContentText(getString(R.string.notification_content));
            builder.setDeleteIntent(pendingDismissIntent);
        }

        // Id 101 is this service's foreground notification, which stopForeground(true) in
        // stopMonitoring removes.
        startForeground(101, builder.build());
    }

    @Override
    public void onPrimaryClipChanged() {
        // The description is read first but used only after the check below confirms that a clip
        // is present.
        ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();

        if(clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip() != null){

            // Check if there's plain text or HTML data
            if(clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {

                ClipData clip = clipboardManager.getPrimaryClip();
                // Only the first item is read. coerceToText turns HTML or other content into text,
                // and trimming lets the empty check below drop whitespace-only clips.
                CharSequence seq = clip.getItemAt(0).coerceToText(getBaseContext());

                String clipText = seq.toString().trim();

                if(!TextUtils.isEmpty(clipText)){

                    Bundle bundle = null;
                    Message message = null;

                    // The word check runs first, so text that AppUtils.isValidWord accepts opens
                    // the word popup even if it also contains Myanmar characters.
                    if(AppUtils.isValidWord(clipText)) {
                        message = handler.obtainMessage();
                        bundle = new Bundle();
                        bundle.putString("com.elberio.englishmyanmardictionary.clipData", clipText);
                        message.setData(bundle);

                        handler.sendMessage(message);
                    }else if(ZawgyiConverter.INSTANCE.containsMyanmar(clipText)){
                        // Skip text that the font converter itself put on the clipboard
                        if(clipDescription.getLabel() != null
                                && clipDescription.getLabel().equals("ENG-MM-DICT-F-CVT"))
                            return;

                        // The extra boolean stored under the label string is what makes the
                        // handler choose FontPopupActivity.
                        message = handler.obtainMessage();
                        bundle = new Bundle();
                        bundle.putString("com.elberio.englishmyanmardictionary.clipData", clipText);
                        bundle.putBoolean("ENG-MM-DICT-F-CVT", true);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * stopForeground(true) removes the id 101 notification before stopSelf ends the service, whose
     * onDestroy then unregisters the listener.
     */
    private void stopMonitoring(){
        stopForeground(true);
        stopSelf();
    }

    /**
     * Bound to the main looper, so the popup is always started from the main thread, whichever
     * thread delivered the clipboard callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.getData() == null)
                return;

            Intent popupIntent = null;

            // A message without the flag reads false and opens WordPopupActivity.
            boolean isMessageZgFont = msg.getData().getBoolean("ENG-MM-DICT-F-CVT");

            if(isMessageZgFont){
                popupIntent = new Intent(ClipboardMonitor.this, FontPopupActivity.class);
            }else{
                popupIntent = new Intent(ClipboardMonitor.this, WordPopupActivity.class);
            }

            // NEW_TASK is needed because a service has no activity task of its own;
            // EXCLUDE_FROM_RECENTS and NO_ANIMATION keep the popup out of the recents list and
            // show it without a transition.
            popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Both popup activities receive the clip text under the same extra key.
            popupIntent.putExtra("com.elberio.englishmyanmardictionary.clipData",
                    msg.getData().getString("com.elberio.englishmyanmardictionary.clipData"));
            startActivity(popupIntent);
        }
    };
}
