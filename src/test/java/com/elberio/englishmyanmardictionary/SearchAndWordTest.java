/*
 * Checks search, the word page, favourites, history and text-to-speech against the dictionary data
 * through the UI under Robolectric. column and mark read and set one column of a word through
 * DictionaryProvider, with the word passed as the only selection argument and the update addressed
 * by row id. Rows are rendered straight from the adapter, and word pages are read as the HTML last
 * loaded into the WebView's shadow. Each page change counts as finished once tvLoading is hidden,
 * so open, tapLink and tap all wait for that before the page is checked.
 */
package com.elberio.englishmyanmardictionary;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndWordTest extends AppTestBase {

    /**
     * The selection is null and only the word goes in as a selection argument, so the provider
     * matches the word itself. The cursor is closed by try-with-resources. The word must exist, or
     * getLong has no row to read.
     */
    private static long column(String word, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.addWordUri, new String[]{column}, null, new String[]{word}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static void mark(String word, String column) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        // Looks up the row id first, then updates the one-row item URI with the flag set to 1.
        RuntimeEnvironment.getApplication().getContentResolver().update(DictionaryProvider.getDictionaryItemUri(column(word, "_id")), values, null, null);
    }

    /**
     * Builds a fresh view with no view to recycle, so it reflects the adapter's current data even
     * for rows not laid out on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String word(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtWord)).getText().toString();
    }

    private static int star(View row) {
        // Returns the drawable's source resource id, so a test can compare it with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        // Reads the custom toast layout, and it needs a toast to have been shown already.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMsg)).getText().toString();
    }

    private static ListView search(MainActivity main, String query, String count) {
        TextView countView = main.findViewById(R.id.txtWordCount);
        ((EditText) main.findViewById(R.id.editQuery)).setText(query);
        // Advances the clock 400 ms so the typed query's search can start. The test then waits
        // until the count label shows the expected text.
        idleFor(400);
        waitFor(() -> count.contentEquals(countView.getText()));
        return main.findViewById(R.id.listResult);
    }

    private static WordDetailActivity open(Intent intent) {
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.tvLoading).getVisibility() == View.GONE);
        return detail;
    }

    private static String page(WordDetailActivity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.wvDetail)).getLastLoadDataWithBaseURL().data;
    }

    private static void tapLink(WordDetailActivity detail, String word) {
        WebView view = detail.findViewById(R.id.wvDetail);
        // Builds a link to an asset page with the word as its query, in the form the detail page's
        // link handler takes.
        Uri url = Uri.parse(detail.getString(R.string.asset_path) + "sample.engmm?" + word);
        // Calls the WebViewClient directly with a minimal request. The true result means the
        // client handled the link in the app instead of letting the WebView load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }));
        waitFor(() -> detail.findViewById(R.id.tvLoading).getVisibility() == View.GONE);
    }

    private static void tap(WordDetailActivity detail, int id) {
        detail.findViewById(id).performClick();
        waitFor(() -> detail.findViewById(R.id.tvLoading).getVisibility() == View.GONE);
    }

    private static void assertPage(WordDetailActivity detail, String word, int previous, int next) {
        // The trailing space makes "book" match that title only, and not a longer word that starts
        // with it.
        assertTrue(page(detail).contains("<div class=container-title>" + word + " "));
        assertEquals(previous, detail.findViewById(R.id.bnPrevious).getVisibility());
        assertEquals(next, detail.findViewById(R.id.bnNext).getVisibility());
    }

    @Test
    public void searchShowsRankedResultsOrTheEmptyLayout() {
        MainActivity main = startMain();
        ListView list = search(main, "book", "9 words found");
        assertEquals(9, list.getAdapter().getCount());
        // The exact word ranks first among the nine matches.
        assertEquals("book", word(list, 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.countLayout).getVisibility());

        // Myanmar text as the keyboard of the detected font types it, found by definition
        search(main, AppUtils.localize("စာအုပ်"), "7 words found");
        assertEquals("book", word(list, 0));
        // A phrase that contains the word ranks last, at index 6 of 7.
        assertEquals("exercise book", word(list, 6));

        ((EditText) main.findViewById(R.id.editQuery)).setText("qqq");
        idleFor(400);
        waitFor(() -> main.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRequestWord).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.countLayout).getVisibility());

        main.findViewById(R.id.imgClear).performClick();
        assertEquals("", ((EditText) main.findViewById(R.id.editQuery)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.countLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());

        // With activity checking on, a start needs an installed handler, and with no speech
        // recognizer installed the search icon shows the speech_not_supported toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.imgSearch).performClick();
        assertEquals(main.getString(R.string.speech_not_supported), toast());
    }

    @Test
    public void resultRowOpensTheWordPageAndItsActions() {
        MainActivity main = startMain();
        ListView list = search(main, "book", "9 words found");
        // The click passes the adapter's row id so the started intent carries the right word.
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), intent.getComponent().getClassName());
        WordDetailActivity detail = open(intent);

        WebView view = detail.findViewById(R.id.wvDetail);
        assertEquals("file:///android_asset/html/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        // the definition is shown in Zawgyi
        assertTrue(page(detail).contains("<div class=container-title>book /bʊk/</div>စာအုပ္</div>"));
        // The read flag is set asynchronously after the page loads, so the test polls for it.
        waitFor(() -> column("book", "read") == 1);

        detail.findViewById(R.id.btnFavourite).performClick();
        // The detail star switches to the yellow drawable at once, before the provider update
        // lands.
        assertEquals(R.drawable.ic_star_yellow_500_36dp, shadowOf(((ImageView) detail.findViewById(R.id.btnFavourite)).getDrawable()).getCreatedFromResId());
        // back on the list the row's star shows it once the list reloads
        waitFor(() -> star(row(list, 0)) == R.drawable.ic_star_enabled);
        assertEquals(1, column("book", "favourite"));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Fires the init listener with SUCCESS so the engine counts as ready before the speak tap.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        detail.findViewById(R.id.btnSpeak).performClick();
        assertEquals("book", shadowOf(tts).getLastSpokenText());

        // share asks for the storage permission, then stops at Robolectric's unmounted storage (its WebView captures no picture)
        detail.findViewById(R.id.bnShare).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        // 1010 is the request code the share action uses, and it is passed back below with the
        // result.
        assertEquals(1010, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers a granted result by calling the callback directly, with the permission also
        // granted on the application.
        detail.onRequestPermissionsResult(1010, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(detail.getString(R.string.message_storage_not_mounted), toast());
    }

    @Test
    public void linkedWordsKeepBackAndForwardHistory() {
        // Opens the page by its rowid extra instead of through a search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordDetailActivity.class).putExtra("rowid", column("book", "_id"));
        // Counts change notifications on the read-words URI. Seven pages are shown in all: book,
        // happy, book, apple, happy, apple, book. An AtomicInteger is used because onChange may
        // run on a thread other than the test's.
        AtomicInteger readMarks = new AtomicInteger();
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(DictionaryProvider.readWordsUri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                readMarks.incrementAndGet();
            }
        });
        WordDetailActivity detail = open(intent);
        assertPage(detail, "book", View.GONE, View.GONE);
        tapLink(detail, "happy");
        // The history is now book then happy, so only Previous shows.
        assertPage(detail, "happy", View.VISIBLE, View.GONE);
        tap(detail, R.id.bnPrevious);
        assertPage(detail, "book", View.GONE, View.VISIBLE);
        // a link from an earlier word goes in after it and keeps the later ones
        tapLink(detail, "apple");
        // The history is now book, apple, happy with apple current, so both buttons show.
        assertPage(detail, "apple", View.VISIBLE, View.VISIBLE);
        tap(detail, R.id.bnNext);
        assertPage(detail, "happy", View.VISIBLE, View.GONE);
        tap(detail, R.id.bnPrevious);
        tap(detail, R.id.bnPrevious);
        // Two Previous taps from happy go back through apple to book, the first entry, so only
        // Next shows.
        assertPage(detail, "book", View.GONE, View.VISIBLE);
        // every page shown, seven in all, marks its word read
        waitFor(() -> readMarks.get() == 7);
        assertEquals(1, column("happy", "read"));
    }

    @Test
    public void favouritesListTheStarredWordsAndUnstarThem() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_favourite);
        TextView none = main.findViewById(R.id.txtNoFoundMsg);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.msg_no_fav_word_found), none.getText().toString());

        // The flag is set after the favourites screen opened, so the list has to reload on its own
        // for the row to appear.
        mark("book", "favourite");
        ListView list = main.findViewById(R.id.listFavResult);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, none.getVisibility());
        View row = row(list, 0);
        assertEquals("book", ((TextView) row.findViewById(R.id.txtWord)).getText().toString());
        assertEquals(R.drawable.ic_star_enabled, star(row));

        // Unstarring from the row clears the flag, and the list falls back to the empty message.
        row.findViewById(R.id.favLayout).performClick();
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, column("book", "favourite"));
    }

    @Test
    public void historyListsReadWordsAndClearsThemAfterConfirming() {
        mark("book", "read");
        mark("apple", "read");
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_history);
        ListView list = main.findViewById(R.id.listFavResult);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // apple, marked read after book, is listed first.
        assertEquals("apple", word(list, 0));
        assertEquals("book", word(list, 1));

        main.deleteBtnLayout.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // No closes the dialog without clearing anything, as the read flag checked next shows.
        confirm.findViewById(R.id.btnNo).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(1, column("book", "read"));

        main.deleteBtnLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnYes).performClick();
        TextView none = main.findViewById(R.id.txtNoFoundMsg);
        // Both conditions are awaited: the empty message shows and the list view stays visible.
        waitFor(() -> none.getVisibility() == View.VISIBLE && list.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.msg_no_read_word_found), none.getText().toString());
        assertEquals(0, column("book", "read"));
        assertEquals(0, column("apple", "read"));
    }

    @Test
    public void speakingWithoutAnEngineOffersToInstallOne() {
        MainActivity main = startMain();
        // The test never fires the TTS init listener here, so the engine is not ready and the tap
        // offers to install one.
        View speaker = row(search(main, "book", "9 words found"), 0).findViewById(R.id.speakerLayout);
        speaker.performClick();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.title_missing_tts), shadowOf(install).getTitle().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store page of the speech engine.
        assertEquals("market://details?id=com.google.android.tts", shadowOf(main).getNextStartedActivity().getDataString());

        speaker.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button stores the never-ask-again preference.
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(AppPreferences.getInstance(main).isNeverTTS());
        speaker.performClick();
        // With never-TTS set, a tap shows no new dialog and only the error toast.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.error_speak), toast());
    }
}
