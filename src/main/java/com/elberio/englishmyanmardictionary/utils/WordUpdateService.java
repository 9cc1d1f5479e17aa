/*
 * Downloads dictionary changes made since a given date and writes them to the local database while
 * showing progress. The start action stores the date, sets the static isUpdating flag and sends
 * the request. The reply's words, categories and sentences are written on a worker thread in one
 * transaction, while a second thread reads the shared counters every second and pushes them to the
 * notification and to local broadcasts. The cancel action or onDestroy clears isUpdating, which
 * makes the import throw UpdateCancelledException and roll back, and ends the polling loop.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.elberio.englishmyanmardictionary.MainActivity;
import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.provider.DictionaryDatabaseHelper;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordUpdateService extends Service {

    /**
     * Written by the import thread and read by the polling thread; totalItems is reset to each
     * phase's size, so progress restarts for words, categories and sentences.
     */
    public int totalItems, processedItems;
    /**
     * Label shown before the counts. The sentence phase keeps the category label, or the words
     * label when there were no categories.
     */
    private String currentTask;
    private long lastUpdatedDate;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Static and shared by the import and polling threads; it is checked before every import item
     * and on every polling pass.
     */
    public static boolean isUpdating = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any foreground state at creation; the service becomes foreground only once the
        // request starts.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent != null){
            if(intent.getAction() != null){

                String action = intent.getAction();

                if(action.equals("com.elberio.engmmdictionary.ACTION_START_UPDATE")) {

                    // Defaults to 0 when the extra is missing, and 0 is then sent as the date.
                    lastUpdatedDate = intent.getLongExtra("com.elberio.engmmdictionary.EXTRA_LAST_UPDATED_DATE", 0);
                    isUpdating = true;

                    requestUpdate();

                    return START_STICKY;

                } else if (action.equals("com.elberio.engmmdictionary.ACTION_CANCEL_UPDATE")) {

                    // Clearing the flag stops the import at its next item; stopSelf then runs
                    // onDestroy, which clears it again and removes the notification.
                    isUpdating = false;

                    stopSelf();

                    return START_NOT_STICKY;
                }

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Removes the progress notification (id 1010) but leaves any result notification (id 1020)
        // in place.
        cancelNotification();

        notificationBuilder = null;
        notificationManager = null;
        // Clearing the flag here also ends the polling thread and makes a still-running import
        // roll back.
        isUpdating = false;

        super.onDestroy();
    }

    private void requestUpdate(){
        // The URL is updatePath + "/" + lastUpdatedDate, so a date of 1500 requests
        // updatePath/1500; onStart puts the foreground notification up before any reply arrives.
        ApiClient.get(ApiClient.updatePath + "/" + lastUpdatedDate, null,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // Show start notification
                        showStartNotification();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                        // error
                        showResult(getString(R.string.notify_error_update), false);

                        stopSelf();
                    }

                    // importData returns at once after starting its threads; the database work
                    // happens off this callback.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Parse data and insert to db
                        importData(response);
                    }
                });
    }

    /**
     * The bar stays indeterminate (setProgress(0, 0, true)) until publishProgress sets a maximum.
     * The builder is kept so publishProgress can update it under the same id.
     */
    private void showStartNotification(){

        createNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "wwuusss_ch_id");
        builder.setTicker(getString(R.string.notify_start_updating));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.notify_text_downloading));
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setProgress(0, 0, true);

        Intent intent = createMainUpdateIntent();
        int requestCode = randomUpdateRequestCode();

        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        notificationBuilder = builder;

        // Id 1010 is also used by publishProgress and cancelNotification.
        startForeground(1010, builder.build());

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elberio.engmmdictionary.ACTION_START_UPDATE"));
    }

    /**
     * Removes the progress notification first, then posts the result under id 1020 with
     * auto-cancel, so it stays after the service stops. If onDestroy has already cleared
     * notificationManager, no notification is posted, but the broadcast is still sent; its extra
     * carries the success boolean, not the message text.
     */
    private void showResult(String result, boolean success){

        cancelNotification();

        if(notificationManager != null){
            createNotificationChannel();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "wwuusss_ch_id");
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setTicker(result);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(result);
            builder.setSmallIcon(R.drawable.ic_notify);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setWhen(System.currentTimeMillis());
            builder.setProgress(0 ,0 ,false);
            builder.setAutoCancel(true);

            Intent intent = createMainUpdateIntent();
            int requestCode = randomUpdateRequestCode();

            PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            notificationBuilder = builder;

            notificationManager.notify(1020, builder.build());
        }

        Intent resultIntent = new Intent("com.elberio.engmmdictionary.ACTION_RESULT");
        resultIntent.putExtra("com.elberio.engmmdictionary.EXTRA_RESULT_MESSAGE", success);

        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    /**
     * Creating a channel whose id already exists only updates its name, so this can run before
     * every notification.
     */
    private void createNotificationChannel(){
        if(!AppUtils.isOreoOrNewer()){
            return;
        }

        NotificationChannel channel = new NotificationChannel("wwuusss_ch_id",
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The null guard covers calls after onDestroy has cleared the manager; cancel(1010) also
     * removes a copy that publishProgress posted under the same id.
     */
    private void cancelNotification(){
        stopForeground(true);

        if(notificationManager == null){
            return;
        }

        notificationManager.cancel(1010);
    }

    /**
     * Runs the whole import on a new thread, then starts polling from the calling thread without
     * waiting for it. Success, JSON errors and other failures each post a result; a cancel posts
     * none. The finally block closes the statements, ends the transaction and stops the service on
     * every path.
     */
    private void importData(final JSONObject json){

        new Thread(new Runnable() {
            @Override
            public void run() {

                SQLiteDatabase db = DictionaryDatabaseHelper.getInstance(WordUpdateService.this);
                SQLiteStatement insertStatement = null, catStatement = null, sentenceStatement = null;

                try{

                    // Every row written below commits or rolls back together; the non-exclusive
                    // mode lets readers keep reading while this thread writes.
                    db.beginTransactionNonExclusive();

                    String definitionText = "";

                    // A word keeps the favourite and read marks it already has; the bound "0"s
                    // mark only a new word.
                    String insertSQL = "INSERT OR REPLACE INTO naingdictionary (word, definition, phonetic, favourite, read, idm) VALUES (?,?,?,"
                            + "COALESCE((SELECT MAX(favourite = 1) FROM naingdictionary WHERE word = ?1), ?),"
                            + "COALESCE((SELECT MAX(read = 1) FROM naingdictionary WHERE word = ?1), ?),?)";

                    // Under SQLite's numbering, each plain ? takes one more than the largest index
                    // used before it: 1 word, 2 definition, 3 phonetic, 4 and 5 the favourite and
                    // read fallbacks, 6 idm, with ?1 reusing the word. For a new word the MAX
                    // subqueries yield NULL, so COALESCE takes the bound value.
                    insertStatement = db.compileStatement(insertSQL);

                    // Read before any insert, so a reply without updated_date fails before
                    // anything is written; the value is stored only after all three phases.
                    long dbUpdateTime = json.getLong("updated_date");

                    // insert words

                    JSONArray arr = json.getJSONArray("words");
                    totalItems = arr.length();
                    currentTask = getString(R.string.notify_updating_words);

                    JSONObject jsonItem = null;

                    for(int i=0; i<arr.length(); i++){

                        // Checked before each item; throwing skips setTransactionSuccessful, so
                        // endTransaction rolls back every row written so far.
                        if(!isUpdating){
                            throw new UpdateCancelledException();
                        }

                        jsonItem = arr.getJSONObject(i);

                        insertStatement.bindString(1, jsonItem.getString("word"));

                        // Convert definition from zawgyi to unicode
                        definitionText = ZawgyiConverter.INSTANCE.toUnicode(jsonItem.getString("definition"));

                        insertStatement.bindString(2, definitionText);
                        insertStatement.bindString(3, jsonItem.getString("p"));
                        insertStatement.bindString(4, "0");
                        insertStatement.bindString(5, "0");

                        // optLong returns -1 when idm is absent or not numeric, and that stores
                        // NULL; an idm of exactly -1 is also stored as NULL.
                        long idm = jsonItem.optLong("idm", -1);
                        if(idm != -1){
                            insertStatement.bindLong(6, idm);

                        }else{
                            insertStatement.bindNull(6);
                        }

                        insertStatement.execute();
                        // The same statement is reused for every word; clearBindings keeps nothing
                        // from this item for the next.
                        insertStatement.clearBindings();

                        // publish progress
                        processedItems = i + 1;
                    }

                    // insert categories
                    JSONArray arrCat = json.getJSONArray("categories");
                    int lenCat = arrCat.length();
                    JSONObject jsonCat = null;

                    // An empty categories or sentences array skips its statement, but a missing
                    // key still throws JSONException and rolls everything back.
                    if(lenCat > 0){

                        String insertCatSQL = "INSERT OR REPLACE INTO e_category (_id, english, meaning) VALUES (?,?,?)";

                        catStatement = db.compileStatement(insertCatSQL);

                        // From here, a poll shows progress out of the category count.
                        totalItems = lenCat;

                        currentTask = getString(R.string.notify_updating_sentences);

                        for(int i=0; i<lenCat; i++){

                            if(!isUpdating){
                                throw new UpdateCancelledException();
                            }

                            jsonCat = arrCat.getJSONObject(i);

                            catStatement.bindLong(1, jsonCat.getLong("_id"));
                            catStatement.bindString(2, jsonCat.getString("english"));
                            catStatement.bindString(3, jsonCat.getString("meaning"));
                            catStatement.execute();
                            catStatement.clearBindings();

                            // publish progress
                            processedItems = i + 1;
                        }
                    }

                    // insert sentences
                    JSONArray arrSentence = json.getJSONArray("sentences");
                    int lenSentence = arrSentence.length();
                    JSONObject jsonSentence = null;

                    if(lenSentence > 0){
                        // A replaced sentence keeps its favourite mark; the bound 0 marks only a new one.
                        String insertSentenceSQL = "INSERT OR REPLACE INTO e_sentence (_id, english, meaning, idcategory, favourite) VALUES (?,?,?,?,"
                                + "COALESCE((SELECT favourite FROM e_sentence WHERE _id = ?1), ?))";

                        // ?1 in the subquery reuses _id, and the plain ? after it becomes
                        // parameter 5.
                        sentenceStatement = db.compileStatement(insertSentenceSQL);

                        totalItems = lenSentence;

                        for(int i=0; i<lenSentence; i++){

                            if(!isUpdating){
                                throw new UpdateCancelledException();
                            }

                            jsonSentence = arrSentence.getJSONObject(i);

                            sentenceStatement.bindLong(1, jsonSentence.getLong("_id"));
                            sentenceStatement.bindString(2, jsonSentence.getString("english"));
                            sentenceStatement.bindString(3, jsonSentence.getString("meaning"));
                            sentenceStatement.bindLong(4, jsonSentence.getLong("idcategory"));
                            // Parameter 5 is the COALESCE fallback, used only when no sentence
                            // with this _id exists yet.
                            sentenceStatement.bindLong(5, 0);
                            sentenceStatement.execute();
                            sentenceStatement.clearBindings();

                            // publish progress
                            processedItems = i + 1;
                        }
                    }

                    ContentValues values = new ContentValues();
                    values.put("updated_date", dbUpdateTime);

                    // The date is written inside the same transaction, so it is saved only
                    // together with the imported rows.
                    db.update("dictionary_update", values, "id= 1", null);

                    // The success result is sent before setTransactionSuccessful, while the
                    // transaction is still open; the commit happens in endTransaction in the
                    // finally block.
                    showResult(getString(R.string.notify_updated_successfully), true);

                    db.setTransactionSuccessful();
                }catch (UpdateCancelledException ex){
                    // Cancelled by the user; the transaction is rolled back
                } catch (JSONException e) {
                    // A malformed or incomplete reply ends here; the transaction rolls back and
                    // the retrieve-error message is shown.
                    e.printStackTrace();

                    showResult(getString(R.string.notify_error_retrieve_word), false);
                } catch (Exception ex) {
                    ex.printStackTrace();

                    showResult(getString(R.string.notify_error_update), false);

                }finally{
                    // Statements not yet compiled are still null; if the words phase fails, for
                    // example, only insertStatement is closed.
                    for (SQLiteStatement statement : new SQLiteStatement[]{insertStatement, catStatement, sentenceStatement}) {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                    // Commits if setTransactionSuccessful ran, otherwise rolls back.
                    db.endTransaction();

                    // Runs on every outcome; onDestroy then clears isUpdating, which ends the
                    // polling thread.
                    stopSelf();
                }
            }
        }).start();

        // Polling relies on isUpdating, which the start action set before the request.
        startProgressPolling();
    }

    private void startProgressPolling(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps, then publishes once a second while the flag is set, so it exits within
                // about a second after cancel or onDestroy clears it.
                while(isUpdating){
                    try {
                        Thread.sleep(1000);

                        publishProgress();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * With 120 of 500 items done, shows text like "label (120/500)" and a bar at 120 of 500 under
     * id 1010, then broadcasts the same two numbers.
     */
    private void publishProgress(){
        // Read once, as onDestroy may clear the fields on the main thread meanwhile.
        NotificationCompat.Builder builder = notificationBuilder;
        NotificationManager manager = notificationManager;
        if(builder != null && manager != null){
            builder.setContentText(currentTask + " (" + processedItems + "/" + totalItems + ")");
            builder.setProgress(totalItems, processedItems, false);
            manager.notify(1010, builder.build());
        }

        Intent progressIntent = new Intent("com.elberio.engmmdictionary.ACTION_UPDATE_PROGRESS");
        progressIntent.putExtra("com.elberio.engmmdictionary.EXTRA_CURRENT_PROGRESS", processedItems);
        progressIntent.putExtra("com.elberio.engmmdictionary.EXTRA_MAX_PROGRESS", totalItems);

        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
    }

    /**
     * Tapping either update notification opens MainActivity with the start-update action;
     * CLEAR_TOP and SINGLE_TOP reuse a running instance.
     */
    private Intent createMainUpdateIntent(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.elberio.engmmdictionary.ACTION_START_UPDATE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    private int randomUpdateRequestCode(){
        // Codes 2000 to 2099, a range apart from the 0 to 99 used by CheckUpdateService.
        return 2000 + new Random().nextInt(100);
    }
}
