/*
 * Shows the app's settings screen from an XML preference resource, keeps the summaries of five
 * list preferences in step with the stored values, and reacts to preference changes while the
 * fragment is resumed. Clicks on four action preferences go through onPreferenceClick, which
 * installs TTS data, pins a font-converter shortcut, or starts a backup or restore. Backup and
 * restore first pass through requestStoragePermission, and onRequestPermissionsResult calls it
 * again with the same request code so the permission is checked afresh before a task runs. The two
 * AsyncTasks share progressDialog and the path from getBackupFile: the backup writes three
 * comma-separated id lines and the restore reads them back in the same order.
 */
package com.elberio.englishmyanmardictionary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elberio.englishmyanmardictionary.preference.BasePreferenceFragment;
import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The inner BackupTask and RestoreTask are non-static, so each running task holds a reference to
 * this fragment; the suppression covers that lint warning.
 */
@SuppressLint("StaticFieldLeak")
public class SettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Each request code is passed to requestPermissions and comes back through
     * onRequestPermissionsResult, where requestStoragePermission uses it to choose between
     * BackupTask and RestoreTask.
     */
    private static final int BACKUP_REQUEST_CODE = 1;
    private static final int RESTORE_REQUEST_CODE = 2;

    /**
     * Set by showProgress when a task starts and dismissed by dismissProgress when it ends; it
     * stays null until the first backup or restore.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Looked up once in onCreate; the summary updaters dereference these without null checks, so
     * the keys must exist in settings_pref.
     */
    private ListPreference appLanguagePref, voiceLanguagePref, keyboardTypePref, quizLevelPref, quizQuestionCountPref;

    /**
     * The same root view instance must be passed to addIgnoredView and later to removeIgnoredView,
     * so it is kept between onCreateView and onDestroyView.
     */
    private View ignoredView;

    /**
     * Stays null when the host is not a MainActivity, because the failed cast in onAttach is
     * swallowed; onResume checks for null before using it.
     */
    private MainActivity mainActivity = null;

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * A ClassCastException from a different host activity is caught and ignored, leaving
     * mainActivity null instead of failing the attach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mainActivity = (MainActivity) context;
        } catch (Exception ignored) {
        }
    }

    /**
     * Summaries are filled here so the screen shows the current values before any change arrives
     * through onSharedPreferenceChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings_pref);
        voiceLanguagePref = (ListPreference) findPreference("VoiceLanguage");
        appLanguagePref = (ListPreference) findPreference("AppLanguage");
        // The key "KeyboardType1" must match the key checked in onSharedPreferenceChanged, or the
        // summary and the font flag stop updating.
        keyboardTypePref = (ListPreference) findPreference("KeyboardType1");
        quizLevelPref = (ListPreference) findPreference("QuizLevel");
        quizQuestionCountPref = (ListPreference) findPreference("QuizQuestionCount");
        updateAppLanguageSummary();
        updateVoiceLanguageSummary();
        updateKeyboardTypeSummary();
        updateQuizLevelSummary();
        updateQuizQuestionCountSummary();
        // This fragment handles all four action preferences itself; onPreferenceClick tells them
        // apart by key.
        Preference backupPref = findPreference("Backup");
        backupPref.setOnPreferenceClickListener(this);
        Preference restorePref = findPreference("Restore");
        restorePref.setOnPreferenceClickListener(this);
        Preference installTtsPref = findPreference("InstallTts");
        installTtsPref.setOnPreferenceClickListener(this);
        Preference addFontPref = findPreference("IsAddedFontConverterShortcut");
        addFontPref.setOnPreferenceClickListener(this);
    }

    /**
     * The view built by the base fragment is registered with the host before it is returned, and
     * the host is cast to MainActivity directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ignoredView = super.onCreateView(inflater, container, savedInstanceState);
        ((MainActivity) getActivity()).addIgnoredView(ignoredView);
        return ignoredView;
    }

    /**
     * The view is unregistered before the base class tears it down, pairing with the registration
     * in onCreateView.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).removeIgnoredView(ignoredView);
        super.onDestroyView();
    }

    /**
     * Returns true for the four handled keys to mark the click as consumed, and false for any
     * other key so normal preference handling runs.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "InstallTts":
                AppUtils.openTtsInstaller(getActivity());
                return true;
            case "Backup":
                // The backup is not started here; it runs only once requestStoragePermission finds
                // the write permission granted and storage mounted.
                requestStoragePermission(BACKUP_REQUEST_CODE);
                return true;
            case "Restore":
                requestStoragePermission(RESTORE_REQUEST_CODE);
                return true;
            case "IsAddedFontConverterShortcut":
                // Any exception from building or sending the shortcut request is turned into a
                // toast, so the click never crashes the screen.
                try {
                    addFontConverterShortcut();
                } catch (Exception ex) {
                    AppUtils.showToast(R.string.msg_unable_add_shortcut);
                }
                return true;
        }
        return false;
    }

    /**
     * The change listener is registered only while the fragment is resumed and removed in onPause,
     * so changes made elsewhere while paused are not handled here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            mainActivity.onScreenName("Settings");
        }
        // Set up a listener whenever a key changes
        AppPreferences.getInstance(getActivity()).getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPreferences.getInstance(getActivity()).getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Each branch reacts to one preference key; keys with no branch are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("IsAutoStartClipboardService")) {
            AppUtils.startClipboardService(getActivity());
        } else if (key.equals("SpeechRate") || key.equals("SpeechPitch")) {
            // Pitch and rate are both reapplied whichever of the two changed, and a sample phrase
            // is then spoken with the new values.
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.setSpeechPitch(AppPreferences.getInstance(getActivity()).getSpeechPitch());
            activity.setSpeechRate(AppPreferences.getInstance(getActivity()).getSpeechRate());
            activity.speak(getString(R.string.pref_voice_setting));
        } else if (key.equals("KeyboardType1")) {
            // Only the stored value "U" selects the Unicode font; any other value leaves the flag
            // false and the summary shows Zawgyi.
            MainApp.isUnicodeFont = AppPreferences.getInstance(getActivity()).getKeyboardType().equals("U");
            updateKeyboardTypeSummary();
        } else if (key.equals("QuizLevel")) {
            updateQuizLevelSummary();
        } else if (key.equals("QuizQuestionCount")) {
            updateQuizQuestionCountSummary();
        } else if (key.equals("AppLanguage")) {
            // The flag must be set before updateAppLanguageSummary, which reads
            // MainApp.isEnglish.
            MainApp.isEnglish = AppPreferences.getInstance(getActivity()).isEnglishLanguage();
            updateAppLanguageSummary();
            // The activity is finished and started again with its own intent so the whole UI is
            // rebuilt in the newly chosen language.
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        } else if (key.equals("VoiceLanguage")) {
            updateVoiceLanguageSummary();
        }
    }

    /**
     * A stored value of "US" selects the US label; any other value shows the UK label.
     */
    void updateVoiceLanguageSummary() {
        String language = AppPreferences.getInstance(getActivity()).getVoiceLanguage();
        voiceLanguagePref.setSummary(String.format(getString(R.string.pref_selected_setting),
                language.equals("US") ? getString(R.string.pref_voice_language_us) : getString(R.string.pref_voice_language_uk)));
    }

    void updateAppLanguageSummary() {
        appLanguagePref.setSummary(String.format(getString(R.string.pref_selected_setting),
                MainApp.isEnglish ? getString(R.string.pref_app_language_english) : getString(R.string.pref_app_language_myanmar)));
    }

    /**
     * Reads the MainApp flag, not the stored preference, so the flag has to be updated before this
     * is called.
     */
    void updateKeyboardTypeSummary() {
        keyboardTypePref.setSummary(String.format(getString(R.string.pref_selected_setting),
                MainApp.isUnicodeFont ? getString(R.string.pref_keyboard_type_unicode) : getString(R.string.pref_keyboard_type_zawgyi)));
    }

    /**
     * The stored level is 1-based while the entries array is 0-based, so level 1 shows entry 0;
     * the level must lie between 1 and the number of entries.
     */
    void updateQuizLevelSummary() {
        String[] levelEntries = getActivity().getResources().getStringArray(R.array.pref_quiz_level_entries);
        int index = AppPreferences.getInstance(getActivity()).getQuizLevel();
        quizLevelPref.setSummary(levelEntries[index - 1]);
    }

    void updateQuizQuestionCountSummary() {
        int count = AppPreferences.getInstance(getActivity()).getQuizQuestionCount();
        // The count is formatted into the pref_question_count string, so that string must hold one
        // format placeholder that accepts an int.
        quizQuestionCountPref.setSummary(String.format(getString(R.string.pref_question_count), count));
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so it stays up until dismissProgress
     * runs from a task's onPostExecute.
     */
    void showProgress(String msg) {
        progressDialog = ProgressDialog.show(requireContext(), null, msg, true, false);
    }

    /**
     * Skipped when the fragment is no longer attached, so a task finishing after the user has left
     * does not touch a detached dialog.
     */
    void dismissProgress() {
        if (progressDialog != null && getActivity() != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Has three outcomes: show a rationale dialog that requests permission on OK, request
     * permission directly, or, when the permission is already granted, start the task chosen by
     * requestCode. For example, a first tap on Backup without the permission requests it with code
     * 1; the result callback calls back in, and once the permission is granted and storage is
     * mounted, BackupTask runs.
     */
    private void requestStoragePermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.title_permission_rational)
                        .setMessage(R.string.message_permission_rational)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                        });
                builder.create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Storage is checked only after the permission is granted, and a missing mount stops
            // both tasks with a toast.
            if (!AppUtils.isExternalStorageMounted()) {
                AppUtils.showToast(R.string.message_storage_not_mounted);
                return;
            }
            if (requestCode == BACKUP_REQUEST_CODE) {
                new BackupTask().execute();
            } else if (requestCode == RESTORE_REQUEST_CODE) {
                new RestoreTask().execute();
            }
        }
    }

    /**
     * Builds one launch intent for FontPopupActivity and delivers it either as a pinned shortcut
     * through ShortcutManager on Oreo and newer, or as a launcher install broadcast on older
     * versions.
     */
    private void addFontConverterShortcut() {
        final String shortCutName = getString(R.string.title_font_converter_shortcut);
        Intent shortcutIntent = new Intent(getActivity().getApplicationContext(), FontPopupActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (AppUtils.isOreoOrNewer()) {
            ShortcutManager shortcutManager = (ShortcutManager) getActivity().getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // The shortcut id is the same localized label used as its name, so repeated pin
                // requests reuse one id.
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(requireContext(), shortCutName)
                        .setShortLabel(shortCutName)
                        .setLongLabel(getString(R.string.long_title_font_converter_shortcut))
                        .setIcon(Icon.createWithResource(requireContext(), R.mipmap.ic_font_converter))
                        .setIntent(shortcutIntent)
                        .build();
                // A null callback means no confirmation comes back to the app when the user
                // accepts the pin.
                shortcutManager.requestPinShortcut(pinShortcutInfo, null);
            } else {
                AppUtils.showToast(R.string.msg_unable_add_shortcut);
            }
        } else {
            // On older versions the shortcut is requested by broadcast to the launcher; the
            // "duplicate" extra set to false asks the launcher not to add a second copy.
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.mipmap.ic_font_converter));

            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);
            getActivity().getApplicationContext().sendBroadcast(addIntent);
        }
    }

    /**
     * The permission outcome is not read here; requestStoragePermission checks the permission
     * state again and either starts the task or asks once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestStoragePermission(requestCode);
    }

    // Writes the saved word and sentence ids to the backup file, one comma-separated line per list
    class BackupTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shows the non-cancellable progress dialog on the UI thread before the id export starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.message_backup));
        }

        /**
         * Builds three lines of ids, one each for favourite words, read words and favourite
         * sentences. For example, favourites 5 and 9, no read words and sentence 3 give "5,9", an
         * empty line, then "3" with no final newline. Returns false on any exception, including a
         * null cursor.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Cursor cursor = null;
            FileWriter fileWriter = null;
            try {
                StringBuilder builder = new StringBuilder();
                long id;
                //Favorites words
                cursor = requireContext().getContentResolver().query(DictionaryProvider.favWordsUri, new String[]{"_id"}, null, null, null);
                // The first id is written without a leading comma and each later id is preceded by
                // one, so an empty list gives an empty line.
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                    builder.append(id);
                    while (cursor.moveToNext()) {
                        builder.append(",");
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                        builder.append(id);
                    }
                }
                builder.append("\n");
                cursor.close();

                //Already read words
                cursor = requireContext().getContentResolver().query(DictionaryProvider.readWordsUri, new String[]{"_id"}, null, null, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                    builder.append(id);
                    while (cursor.moveToNext()) {
                        builder.append(",");
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                        builder.append(id);
                    }
                }
                builder.append("\n");
                cursor.close();

                //Favorite Sentences
                cursor = requireContext().getContentResolver().query(DictionaryProvider.favSentenceUri, new String[]{"_id"}, null, null, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                    builder.append(id);
                    while (cursor.moveToNext()) {
                        builder.append(",");
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                        builder.append(id);
                    }
                }

                // The file is written only after all three queries succeed, so a failed query
                // leaves any earlier backup file untouched.
                File backupFile = getBackupFile();
                fileWriter = new FileWriter(backupFile);
                fileWriter.write(builder.toString());
                // Closed here too, so a failure to flush the file reports the backup as failed.
                fileWriter.close();
            } catch (Exception ex) {
                return false;
            } finally {
                // Closes a cursor that is still open when an exception skipped the normal close,
                // and the writer in case it was never closed.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return true;
        }

        /**
         * Runs on the UI thread once the work is done and maps the boolean result to a success or
         * failure toast.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dismissProgress();
            AppUtils.showToast(success ? R.string.message_backup_success : R.string.message_backup_fail);
        }
    }

    // Reads the three id lines of the backup file and hands them to the provider
    class RestoreTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.message_restoring));
        }

        /**
         * Returns 1 on success, 2 when no backup file exists and 3 when reading fails;
         * onPostExecute maps each code to a toast.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int result;
            BufferedReader bufferedReader = null;
            File backupFile = getBackupFile();
            if (!backupFile.exists()) {
                return 2; // Backup file missing
            }
            try {
                try {
                    bufferedReader = new BufferedReader(new FileReader(backupFile));
                    // Lines are read in the order BackupTask writes them; a line missing from the
                    // file comes back as null.
                    String favWordsIds = bufferedReader.readLine();
                    String readWordsIds = bufferedReader.readLine();
                    String favSentencesIds = bufferedReader.readLine();
                    // All three id lines travel as the selection arguments of a single update on
                    // the favourite-words uri, so the order of the array has to match what
                    // DictionaryProvider expects.
                    requireContext().getContentResolver().update(DictionaryProvider.favWordsUri, null, null, new String[]{favWordsIds, readWordsIds, favSentencesIds});
                    result = 1;
                } catch (FileNotFoundException ex) {
                    result = 3;// Backup file can't read

                } catch (IOException ex) {
                    result = 3;// Backup file can't read
                }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * Codes 1 and 2 have their own messages; any other code, including 3, shows the generic
         * restore failure.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgress();
            int resId;
            switch (result) {
                case 1:
                    resId = R.string.message_restore_success;
                    break;
                case 2:
                    resId = R.string.message_restore_file_missing;
                    break;
                default:
                    resId = R.string.message_restore_fail;
                    break;
            }
            AppUtils.showToast(resId);
        }
    }

    /**
     * A fixed file name at the root of external storage, shared by backup and restore, so each
     * backup overwrites the previous one.
     */
    File getBackupFile() {
        return new File(Environment.getExternalStorageDirectory(), "EngMmDictionary-Backup");
    }
}
