/*
 * Tests the app's popup screens and clipboard monitor through Robolectric shadows. The font
 * converter is driven by paste, encoding switches, copy, share, edit and close, and is opened once
 * from shared text. The word popup is given shared words and checked for its page, favourite flag,
 * speech, in-page links, history buttons and search. It is also checked for an unknown word and
 * for a refused phrase. The clipboard monitor is started as a service, fed clips and then stopped
 * through its own notification. The helpers read the HTML last loaded into a WebView, read one
 * column of a word's row and open a word popup once its loading has ended.
 */
package com.elberio.englishmyanmardictionary;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.ClipboardMonitor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PopupsTest extends AppTestBase {

    /**
     * The converter is expected to map these two strings onto each other, one as the Unicode form
     * and one as the Zawgyi form.
     */
    private static final String UNICODE = "မြန်မာစာ", ZAWGYI = "ျမန္မာစာ";
    /**
     * This is the extra key under which the monitor hands the clipped word to WordPopupActivity.
     */
    private static final String CLIP = "com.elberio.englishmyanmardictionary.clipData";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String page(WebView web) {
        // The popup renders through loadDataWithBaseURL, so its page is read from the shadow's
        // last such call.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The word is the only selection argument, with no selection string, so the provider supplies
     * the match itself. The value comes from the first row.
     */
    private static int column(String word, String column) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.addWordUri,
                new String[]{column}, null, new String[]{word}, null);
        c.moveToFirst();
        return c.getInt(0);
    }

    private static WordPopupActivity popup(Intent intent) {
        WordPopupActivity popup = Robolectric.buildActivity(WordPopupActivity.class, intent).setup().get();
        // The lookup runs in the background. The loading label going GONE marks the end, so
        // callers always see the finished page.
        waitFor(() -> popup.findViewById(R.id.tvLoading).getVisibility() == View.GONE);
        return popup;
    }

    private static Intent share(String text) {
        // This is the plain-text ACTION_SEND intent another app would send to share text.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void fontConverterPastesDetectsConvertsCopiesAndShares() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_font_converter);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FontPopupActivity.class.getName(), opened.getComponent().getClassName());
        FontPopupActivity converter = Robolectric.buildActivity(FontPopupActivity.class, opened).setup().get();
        EditText input = converter.findViewById(R.id.etClipText);
        // Opened from the menu, the converter starts editable.
        assertTrue(input.isFocusable());

        ClipboardManager clipboard = (ClipboardManager) converter.getSystemService(Context.CLIPBOARD_SERVICE);
        // The surrounding space and newline are there to show that paste trims them. The pasted
        // text is detected as Zawgyi.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " " + ZAWGYI + "\n"));
        converter.findViewById(R.id.bnPaste).performClick();
        assertEquals(ZAWGYI, input.getText().toString());
        assertTrue(((RadioButton) converter.findViewById(R.id.rbZawgyi)).isChecked());
        converter.findViewById(R.id.rbUnicode).performClick();
        // Switching the encoding converts the text in place, and switching back restores the
        // original exactly.
        assertEquals(UNICODE, input.getText().toString());
        converter.findViewById(R.id.rbZawgyi).performClick();
        assertEquals(ZAWGYI, input.getText().toString());

        // Copy and share both carry the two encodings, each under its own heading.
        String both = "Unicode:\n" + UNICODE + "\n\nZawgyi:\n" + ZAWGYI;
        converter.findViewById(R.id.bnCopy).performClick();
        // The copy uses this clip label, the same label the monitor ignores later in the clipboard
        // test.
        assertEquals("ENG-MM-DICT-F-CVT", clipboard.getPrimaryClipDescription().getLabel().toString());
        assertEquals(both, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast uses a custom view, so its message is read from txtToastMsg instead of the
        // shadow's toast text.
        assertEquals(converter.getString(R.string.msg_copied_to_cp),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMsg)).getText().toString());
        converter.findViewById(R.id.bnShare).performClick();
        Intent chooser = shadowOf(converter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(both, shared.getStringExtra(Intent.EXTRA_TEXT));
        converter.findViewById(R.id.bnEdit).performClick();
        // bnEdit toggles editing. Here it makes editable text read-only, while on the shared-text
        // screen below it does the reverse.
        assertFalse(input.isFocusable());

        // shared text opens read-only, detected as Unicode
        FontPopupActivity fromShare = Robolectric.buildActivity(FontPopupActivity.class, share(UNICODE)).setup().get();
        EditText sharedInput = fromShare.findViewById(R.id.etClipText);
        assertEquals(UNICODE, sharedInput.getText().toString());
        assertTrue(((RadioButton) fromShare.findViewById(R.id.rbUnicode)).isChecked());
        assertFalse(sharedInput.isFocusable());
        fromShare.findViewById(R.id.bnEdit).performClick();
        assertTrue(sharedInput.isFocusable());
        fromShare.findViewById(R.id.bnClose).performClick();
        // Close finishes the converter.
        assertTrue(fromShare.isFinishing());
    }

    @Test
    public void wordPopupShowsSharedWordOrNotFound() {
        WordPopupActivity popup = popup(share("book"));
        WebView web = popup.findViewById(R.id.wvDetail);
        // The page must contain this exact markup for the headword, its pronunciation and its
        // meaning.
        assertTrue(page(web).contains("<div class=container-title>book /bʊk/</div>စာအုပ္</div>"));
        // Opening the word marks it as read. The write happens in the background, so the column is
        // polled.
        waitFor(() -> column("book", "read") == 1);

        popup.findViewById(R.id.bnFav).performClick();
        waitFor(() -> column("book", "favourite") == 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the host has no engine to report ready, so its callback is given here
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        popup.findViewById(R.id.bnSpeak).performClick();
        assertEquals("book", shadowOf(tts).getLastSpokenText());

        // Calling the client directly stands in for tapping a link in the page. The test expects
        // the word after "?" to be looked up and shown.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/sample.engmm?library");
        waitFor(() -> page(web).contains("library /ˈlaɪbrəri/"));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.bnPrevious).getVisibility());
        // At the newest entry of the popup's history only Previous shows. After going back, Next
        // appears.
        assertEquals(View.GONE, popup.findViewById(R.id.bnNext).getVisibility());
        popup.findViewById(R.id.bnPrevious).performClick();
        waitFor(() -> page(web).contains("book /bʊk/"));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.bnNext).getVisibility());

        popup.findViewById(R.id.bnSearch).performClick();
        Intent search = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
        // Equality here means the search intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, search.getFlags());

        WordPopupActivity missing = popup(share("xyzzy"));
        assertEquals(View.VISIBLE, missing.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.mainLayout).getVisibility());
        // An unknown word swaps the main layout for the empty one and quotes the word in the
        // message.
        assertEquals("\"xyzzy\"\nNo matching word found.", text(missing, R.id.txtNoFoundMsg));

        // This is built without popup() because the phrase is refused in setup. The activity
        // finishes with a toast and never reaches the loading-ended state.
        WordPopupActivity phrase = Robolectric.buildActivity(WordPopupActivity.class, share("two words")).setup().get();
        assertTrue(phrase.isFinishing());
        assertEquals(phrase.getString(R.string.message_search_only_one_word), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardMonitorOpensPopupsAndObeysItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // started directly: the app's auto-start (AppUtils.startClipboardService) only runs below SDK Q
        ServiceController<ClipboardMonitor> monitor = Robolectric.buildService(ClipboardMonitor.class,
                new Intent(app, ClipboardMonitor.class).setAction("com.elberio.englishmyanmardictionary.ssssMMoonn")).create().startCommand(0, 1);
        // The monitor runs in the foreground, and the test expects 101 as its notification id.
        assertEquals(101, shadowOf(monitor.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(monitor.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_context_detail), notification.extras.getString(Notification.EXTRA_TEXT));
        // The ongoing flag keeps the user from swiping the notification away, so the Stop action
        // is the way to end it.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Stop", notification.actions[0].title.toString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip " book " is trimmed to a single word, which opens a word popup.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " book "));
        // The clipboard listener runs on the main looper, so idle() must run before the started
        // activity is looked for.
        idle();
        Intent word = shadowOf(app).getNextStartedActivity();
        assertEquals(WordPopupActivity.class.getName(), word.getComponent().getClassName());
        // The word reaches the popup already trimmed, under CLIP.
        assertEquals("book", word.getStringExtra(CLIP));
        WordPopupActivity popup = popup(word);
        assertTrue(page(popup.findViewById(R.id.wvDetail)).contains("book /bʊk/"));

        // Myanmar text opens the font converter instead of a word popup.
        clipboard.setPrimaryClip(ClipData.newPlainText("", UNICODE));
        idle();
        Intent font = shadowOf(app).getNextStartedActivity();
        assertEquals(FontPopupActivity.class.getName(), font.getComponent().getClassName());
        FontPopupActivity converter = Robolectric.buildActivity(FontPopupActivity.class, font).setup().get();
        assertEquals(UNICODE, ((EditText) converter.findViewById(R.id.etClipText)).getText().toString());
        // the converter's own copies and text that is neither a word nor Myanmar are left alone
        clipboard.setPrimaryClip(ClipData.newPlainText("ENG-MM-DICT-F-CVT", UNICODE));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "two words"));
        idle();
        // Neither the converter's labelled copy nor a two-word clip started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        notification.contentIntent.send();
        idle();
        // Tapping the notification body opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        notification.actions[0].actionIntent.send();
        idle();
        // the running monitor is stopped as a service, and the system destroys it
        assertEquals(ClipboardMonitor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        monitor.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", " book "));
        idle();
        // After destroy, a clip that opened a popup before starts nothing, so the monitor no
        // longer reacts to the clipboard.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
