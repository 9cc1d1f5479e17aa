/*
 * Tests WordUpdateService's import of a server reply through the dictionary content provider. The
 * reply is handed straight to importData by reflection, each result broadcast is caught into a
 * list, and then the provider rows and the saved update date are read back. One test checks that a
 * full reply adds the new word, category, sentence and date while keeping the user's favourite and
 * read marks on rows that arrive again. The other checks that a reply without sentences, or a
 * cancel during the sentence import, broadcasts no success and leaves no new rows and no date.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elberio.englishmyanmardictionary.AppTestBase;
import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WordUpdateServiceTest extends AppTestBase {

    /**
     * Each runImport registers one more receiver that adds to this list, so after two imports a
     * single broadcast would be added once per receiver.
     */
    private final List<Boolean> results = new ArrayList<>();

    /** A server reply of the shape importData reads: one new word, a category and its sentence. */
    private static JSONObject reply(JSONArray sentences) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("updated_date", 1700000000L)
                .put("words", new JSONArray().put(new JSONObject().put("word", "zebra").put("definition", "ျမင္းက်ား").put("p", "/ˈzebrə/")))
                .put("categories", new JSONArray().put(new JSONObject().put("_id", 5).put("english", "Animals").put("meaning", "တိရစ္ဆာန်")));
        // A null argument leaves the sentences key out entirely, rather than giving an empty
        // array.
        return sentences == null ? reply : reply.put("sentences", sentences);
    }

    private static JSONObject sentence() throws JSONException {
        // idcategory 5 ties the sentence to the category in reply, and _id 21 is the row the
        // asserts look for.
        return new JSONObject().put("_id", 21).put("english", "Look at the zebra.").put("meaning", "မြင်းကျားကို ကြည့်ပါ။").put("idcategory", 5);
    }

    /** Runs the service's import on a reply, as its request's success handler does, until it stops itself. */
    private ServiceController<WordUpdateService> runImport(JSONObject reply) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("com.elberio.engmmdictionary.EXTRA_RESULT_MESSAGE", false));
            }
        }, new IntentFilter("com.elberio.engmmdictionary.ACTION_RESULT"));
        ServiceController<WordUpdateService> service = Robolectric.buildService(WordUpdateService.class).create();
        // importData is entered directly here, so the static isUpdating flag is raised beforehand.
        WordUpdateService.isUpdating = true;
        // ClassParameter names JSONObject as the parameter type, so reflection finds the
        // one-argument importData.
        ReflectionHelpers.callInstanceMethod(service.get(), "importData", ReflectionHelpers.ClassParameter.from(JSONObject.class, reply));
        // The service stopping itself marks the import as over, whether it succeeded or failed;
        // runImport does not return until then.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        idle();
        // Destroys the service so it doesn't carry over into the next import.
        return service.destroy();
    }

    private static int count(Uri uri, String where, String... args) {
        // For addWordUri the word is passed as the selection argument with no where clause, as at
        // the book and zebra queries.
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null).getCount();
    }

    @Test
    public void importWritesWordsCategoriesSentencesAndDate() throws JSONException {
        // the user's marks on a word and a sentence that the update brings again
        ContentValues marks = new ContentValues();
        marks.put("favourite", 1);
        marks.put("read", 1);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first row found for book gives the _id that builds its item uri.
        Cursor book = resolver.query(DictionaryProvider.addWordUri, new String[]{"_id"}, null, new String[]{"book"}, null);
        assertTrue(book.moveToFirst());
        resolver.update(DictionaryProvider.getDictionaryItemUri(book.getLong(0)), marks, null, null);
        // Sentence 1 gets only favourite, since read is dropped from the values first.
        marks.remove("read");
        resolver.update(DictionaryProvider.getSentenceUri("1"), marks, null, null);
        // Two sentences: the new 21 in category 5, and _id 1 in category 1, which was just marked
        // favourite.
        JSONObject reply = reply(new JSONArray().put(sentence()).put(sentence().put("_id", 1).put("idcategory", 1)));
        // book comes again in the reply as a word the user has already marked.
        reply.getJSONArray("words").put(new JSONObject().put("word", "book").put("definition", "စာအုပ္").put("p", "/bʊk/"));
        runImport(reply);
        // Exactly one broadcast, and it carries true for success.
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        Cursor word = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.addWordUri,
                new String[]{"definition", "phonetic", "favourite", "read"}, null, new String[]{"zebra"}, null);
        assertTrue(word.moveToFirst());
        assertEquals("မြင်းကျား", word.getString(0));
        assertEquals("/ˈzebrə/", word.getString(1));
        // A new word starts with neither mark, so the sum 0 means both favourite and read are 0.
        assertEquals(0, word.getInt(2) + word.getInt(3));
        assertEquals(1, count(DictionaryProvider.eCategoryUri, "_id = 5 AND english = 'Animals'"));
        assertEquals(1, count(DictionaryProvider.eSentenceUri, "_id = 21 AND idcategory = 5 AND favourite = 0"));
        // The update must not clear the favourite mark on a sentence it brings again.
        assertEquals(1, count(DictionaryProvider.eSentenceUri, "_id = 1 AND favourite = 1"));
        Cursor books = resolver.query(DictionaryProvider.addWordUri, new String[]{"favourite", "read"}, null, new String[]{"book"}, null);
        // book may match more than one row, and every one must keep both marks: 1 + 1 = 2.
        assertTrue(books.getCount() > 0);
        while (books.moveToNext()) {
            assertEquals(2, books.getInt(0) + books.getInt(1));
        }
        // The reply's updated_date is stored as the last update date.
        assertEquals(1700000000L, AppUtils.getLastUpdatedDate());
    }

    @Test
    public void failedOrCancelledImportLeavesNothingBehind() throws JSONException {
        // a reply without sentences fails after words and categories are written
        runImport(reply(null));
        // One broadcast, carrying false for the failed import.
        assertEquals(1, results.size());
        assertEquals(false, results.get(0));

        // the user cancels while the sentences are imported
        WordUpdateService canceller = Robolectric.buildService(WordUpdateService.class).create().get();
        // Every getJSONObject call sends ACTION_CANCEL_UPDATE to a second service instance, so the
        // cancel arrives while each sentence is being read.
        JSONArray cancelling = new JSONArray() {
            @Override
            public JSONObject getJSONObject(int index) throws JSONException {
                canceller.onStartCommand(new Intent().setAction("com.elberio.engmmdictionary.ACTION_CANCEL_UPDATE"), 0, 2);
                return super.getJSONObject(index);
            }
        };
        runImport(reply(cancelling.put(sentence()).put(sentence().put("_id", 22))));
        // Still one result: the cancelled import sends no broadcast, yet it must stop itself or
        // runImport would not return.
        assertEquals(1, results.size());

        // Checked after both runs: neither the failed nor the cancelled import left zebra,
        // category 5, sentences 21 or 22, or a saved date.
        assertEquals(0, count(DictionaryProvider.addWordUri, null, "zebra"));
        assertEquals(0, count(DictionaryProvider.eCategoryUri, "_id = 5"));
        assertEquals(0, count(DictionaryProvider.eSentenceUri, "_id >= 21"));
        assertEquals(0L, AppUtils.getLastUpdatedDate());
    }
}
