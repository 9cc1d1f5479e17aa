/*
 * Handles the two broadcasts from ClipboardMonitor's notification: stopMonitor stops the monitor
 * service, and showSearchPopup brings MainActivity forward in a new or reused task. A null intent,
 * a null action or any other action is ignored.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elberio.englishmyanmardictionary.MainActivity;

public class ClipboardMonitorReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            if (intent.getAction() != null) {

                String action = intent.getAction();

                if (action.equals("com.elberio.englishmyanmardictionary.stopMonitor")) {
                    Intent stopIntent = new Intent(context, ClipboardMonitor.class);
                    stopIntent.setAction("com.elberio.englishmyanmardictionary.stopMonitor");

                    if (AppUtils.isOreoOrNewer()) {
                        // On Oreo and newer a foreground start would have to be followed by
                        // startForeground, which the stop path never calls, so the running
                        // monitor is stopped directly.
                        context.stopService(stopIntent);
                    } else {
                        // Below Oreo the stop action is delivered through onStartCommand, where
                        // stopMonitoring removes the foreground notification and stops the
                        // service.
                        context.startService(stopIntent);
                    }
                }else if(action.equals("com.elberio.englishmyanmardictionary.showSearchPopup")){
                    // NEW_TASK is required to start an activity from a receiver's context.
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(mainIntent);
                }
            }
        }
    }
}
