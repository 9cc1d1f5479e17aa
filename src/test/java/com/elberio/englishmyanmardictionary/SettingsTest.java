/*
 * Robolectric tests that drive the settings screen of MainActivity through its preference list.
 * Helpers open the settings fragment from the menu, tap a preference's row by matching adapter
 * items, pick an entry in the dialog that opens, and read the latest custom toast's text, calling
 * idle() after each tap before anything is read. One test walks every row in display order and
 * checks each summary and side effect: AppPreferences values, MainApp flags, sound playback,
 * text-to-speech parameters, started intents, pinned shortcuts and a restart after a language
 * change. The other test marks rows through the content provider, backs them up, clears them and
 * restores them, then checks the provider rows and the lists already on screen.
 */
package com.elberio.englishmyanmardictionary;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.SoundPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Returns the fragment that the menu tap places in main_fragment; the cast fails if a
     * different fragment ends up there.
     */
    private static SettingsFragment settings(MainActivity main) {
        tapMenu(main, R.string.menu_settings);
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Taps the preference's row in the settings list. */
    private static Preference click(SettingsFragment settings, String key) {
        // The fragment's root view is taken to be the ListView itself. A row is matched by
        // comparing adapter items with the Preference by identity, so an unknown key, which yields
        // null, matches no row.
        ListView list = (ListView) settings.getView();
        Preference pref = settings.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                // Both the position and the id passed are the row index, and no row view is given.
                list.performItemClick(null, i, i);
                idle();
                return pref;
            }
        }
        // Reached when the preference has no visible row in the adapter.
        throw new AssertionError("no row " + key);
    }

    /** Taps a list preference's row, then the entry at this index in its dialog. */
    private static String choose(SettingsFragment settings, String key, int index) {
        Preference pref = click(settings, key);
        // The tap opens the list dialog as the latest alert dialog; index is the zero-based entry
        // in that dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
        // The summary is read after idle(), so it already reflects the entry just chosen.
        return pref.getSummary().toString();
    }

    private static String toast() {
        // The text is read from txtToastMsg inside the toast's custom view. This throws if no
        // toast has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMsg)).getText().toString();
    }

    @Test
    public void settingsListedAndEachActs() {
        MainActivity main = startMain();
        AppPreferences prefs = AppPreferences.getInstance(main);
        SettingsFragment settings = settings(main);
        ListAdapter rows = ((ListView) settings.getView()).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            keys.add(((Preference) rows.getItem(i)).getKey());
        }
        // The row order is asserted exactly, so adding, removing or reordering any preference
        // breaks this check.
        assertEquals(Arrays.asList("AppLanguage", "VoiceLanguage", "KeyboardType1", "QuizLevel", "QuizQuestionCount",
                "IsAutoStartClipboardService", "IsEnabledQuizSound", "SpeechRate", "SpeechPitch", "Backup", "Restore",
                "InstallTts", "IsAddedFontConverterShortcut"), keys);
        assertEquals("Selected: English", settings.findPreference("AppLanguage").getSummary());

        // Entry 1 of VoiceLanguage is checked again at the end, when the restarted speech engine
        // must use Locale.UK.
        assertEquals("Selected: British English", choose(settings, "VoiceLanguage", 1));
        // The keyboard choice always flips the current font. When it is Unicode the test picks
        // index 1 (Zawgyi), otherwise index 0 (Unicode), and afterwards MainApp.isUnicodeFont must
        // be the opposite of its old value.
        boolean unicode = MainApp.isUnicodeFont;
        assertEquals(unicode ? "Selected: Zawgyi" : "Selected: Unicode", choose(settings, "KeyboardType1", unicode ? 1 : 0));
        assertEquals(!unicode, MainApp.isUnicodeFont);
        // Dialog entries are zero-based but stored levels are not: entry 2, "Hard", is saved as
        // quiz level 3.
        assertEquals("Hard", choose(settings, "QuizLevel", 2));
        assertEquals(3, prefs.getQuizLevel());
        // Entry 0 stores a count of 10 questions.
        assertEquals("10 questions per quiz", choose(settings, "QuizQuestionCount", 0));
        assertEquals(10, prefs.getQuizQuestionCount());

        // Clearing first means the null check below sees only services started by these two taps.
        shadowOf(main.getApplication()).clearStartedServices();
        // The switch starts on, so the first tap turns auto-start off and the second turns it back
        // on.
        click(settings, "IsAutoStartClipboardService");
        assertFalse(prefs.isClipboardServiceAutoStart());
        click(settings, "IsAutoStartClipboardService");
        assertTrue(prefs.isClipboardServiceAutoStart());
        // the monitor is started this way only below Android 10
        assertNull(shadowOf(main.getApplication()).getNextStartedService());

        // This tap turns quiz sound off, so playSound must leave SoundPlayer's private player
        // field null. The check holds only if no earlier playback created that player.
        click(settings, "IsEnabledQuizSound");
        SoundPlayer.getInstance(main).playSound("sound_wrong_attempt.ogg");
        assertNull(ReflectionHelpers.getField(SoundPlayer.getInstance(main), "player"));

        // The settings screen's engine is the last TextToSpeech created. Its init listener is
        // fired by hand with SUCCESS before the sliders move.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Slider progress is scaled by ten into the engine's params: progress 15 gives rate 150,
        // and progress 7 gives pitch 70 on the next line.
        ReflectionHelpers.callInstanceMethod(settings.findPreference("SpeechRate"), "setProgress", ReflectionHelpers.ClassParameter.from(int.class, 15));
        ReflectionHelpers.callInstanceMethod(settings.findPreference("SpeechPitch"), "setProgress", ReflectionHelpers.ClassParameter.from(int.class, 7));
        // mParams is the TextToSpeech instance's own bundle, so these asserts check what the
        // engine will be given.
        Bundle voice = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, voice.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(70, voice.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // Moving a slider also speaks the pref_voice_setting text as a sample.
        assertEquals(main.getString(R.string.pref_voice_setting), shadowOf(tts).getLastSpokenText());

        click(settings, "InstallTts");
        // InstallTts starts a store details intent for the speech engine package.
        assertEquals("market://details?id=com.google.android.tts", shadowOf(main).getNextStartedActivity().getDataString());
        click(settings, "IsAddedFontConverterShortcut");
        // get(0) assumes the font converter shortcut is the only pinned shortcut, or at least the
        // first one.
        ShortcutInfo shortcut = main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Font converter", shortcut.getShortLabel());
        assertEquals(FontPopupActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());

        // Choosing Myanmar (entry 1) clears MainApp.isEnglish and finishes the activity. The
        // intent it started is then used to build a fresh MainActivity.
        assertEquals("Selected: Myanmar", choose(settings, "AppLanguage", 1));
        assertFalse(MainApp.isEnglish);
        assertTrue(main.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // The title and the menu strings now come from the Myanmar resources, and they stay so
        // after opening settings.
        assertEquals("အဘိဓာန်", ((TextView) restarted.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("ဆက်တင်များ", restarted.getString(R.string.menu_settings));
        tapMenu(restarted, R.string.menu_settings);
        assertEquals("ဆက်တင်များ", ((TextView) restarted.findViewById(R.id.txtTitle)).getText().toString());

        // The UK voice is made available before init, so the restarted engine can apply the voice
        // language chosen earlier at entry 1.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        TextToSpeech restartedTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(restartedTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.UK, shadowOf(restartedTts).getCurrentLanguage());
    }

    /**
     * Returns the _id values the URI selects, sorted ascending, so they can be compared with fixed
     * lists.
     */
    private static List<Long> ids(Uri uri) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_id"}, null, null, "_id")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    /**
     * Sets one integer column on every row the URI selects, passing no selection.
     */
    private static void mark(Uri uri, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
    }

    @Test
    public void backupThenRestoreBringsMarksBack() {
        // Backup and restore are driven with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Words 1 and 2 become favourites and words 2 and 3 become read; with sentence 5 these
        // give the lists expected after the restore.
        for (long id : new long[]{1, 2}) {
            mark(DictionaryProvider.getDictionaryItemUri(id), "favourite", 1);
            mark(DictionaryProvider.getDictionaryItemUri(id + 1), "read", 1);
        }
        mark(DictionaryProvider.getSentenceUri("5"), "favourite", 1);
        MainActivity main = startMain();
        SettingsFragment settings = settings(main);

        // the restore asked for goes on once the system grants the permission
        click(settings, "Restore");
        // The activity's request is answered by hand, reusing its request code, so the pending
        // restore runs. With no backup file yet, it reports that none was found.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> toast().equals("No backup file found."));
        // With the permission now granted, Backup writes the file that the later restore reads.
        click(settings, "Backup");
        waitFor(() -> toast().equals("Backup completed."));

        // The read marks are cleared in bulk through readWordsUri, while favourites are cleared
        // row by row.
        mark(DictionaryProvider.readWordsUri, "read", 0);
        for (long id : new long[]{1, 2}) {
            mark(DictionaryProvider.getDictionaryItemUri(id), "favourite", 0);
        }
        mark(DictionaryProvider.getSentenceUri("5"), "favourite", 0);
        assertTrue(ids(DictionaryProvider.favWordsUri).isEmpty() && ids(DictionaryProvider.readWordsUri).isEmpty());
        // Opening both lists now loads them empty, which lets the end of the test show that a
        // restore refreshes lists already loaded.
        for (int menu : new int[]{R.string.menu_favourite, R.string.menu_history}) {
            tapMenu(main, menu);
            waitFor(() -> main.findViewById(R.id.txtNoFoundMsg).getVisibility() == View.VISIBLE);
        }

        // Settings are opened again because the menu taps above replaced the fragment.
        click(settings(main), "Restore");
        waitFor(() -> toast().equals("Restore completed."));
        assertEquals(Arrays.asList(1L, 2L), ids(DictionaryProvider.favWordsUri));
        assertEquals(Arrays.asList(2L, 3L), ids(DictionaryProvider.readWordsUri));
        assertEquals(Arrays.asList(5L), ids(DictionaryProvider.favSentenceUri));
        // the lists already loaded show the restored words
        for (int menu : new int[]{R.string.menu_favourite, R.string.menu_history}) {
            tapMenu(main, menu);
            // Both screens show their words in listFavResult, and each expects 2 rows: favourites
            // 1 and 2, then read words 2 and 3.
            ListView shown = main.findViewById(R.id.listFavResult);
            waitFor(() -> shown.getAdapter().getCount() == 2);
        }
    }
}
