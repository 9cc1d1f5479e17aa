/*
 * Shows Myanmar text in one edit box and lets the user switch it between Unicode and Zawgyi
 * encodings. Switching converts the box contents with ZawgyiConverter and swaps the typeface to
 * match. Text arrives from a plain-text ACTION_SEND intent, a custom clipData extra or the paste
 * button, and each of these paths goes through showPastedText, which detects the encoding and
 * checks the matching radio button. The fields text, unicodeSelected and editable are the shared
 * state: unicodeSelected must describe what the box holds, because copy and share derive both
 * encodings from it, and editable drives focusability, the edit icon and the keyboard.
 */
package com.elberio.englishmyanmardictionary;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.gms.ads.AdView;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.utils.ZawgyiConverter;

public class FontPopupActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private AdView adView;

    // UI resources
    private EditText clipText;
    private RadioGroup fontGroup;
    private RadioButton unicodeButton, zawgyiButton;
    private AppCompatImageButton editButton;

    // Data resources
    private ClipboardManager clipboard;
    /**
     * Last received or pasted string; it stays empty until something arrives, and showPastedText
     * does nothing while it is empty.
     */
    private String text = "";

    // Working flags
    private boolean unicodeSelected = true;
    /**
     * Whether the box accepts typing; text received through an intent switches it off, so that
     * text is shown read-only until the edit button flips it back.
     */
    private boolean editable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fontpopup);

        // Init ads
        adView = AppUtils.addSmartBanner(this, findViewById(R.id.adViewContainer));

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipText = findViewById(R.id.etClipText);
        editButton = findViewById(R.id.bnEdit);

        findViewById(R.id.bnCopy).setOnClickListener(this);
        findViewById(R.id.bnPaste).setOnClickListener(this);
        findViewById(R.id.bnShare).setOnClickListener(this);
        findViewById(R.id.bnClose).setOnClickListener(this);
        editButton.setOnClickListener(this);
        fontGroup = findViewById(R.id.rgFont);
        fontGroup.setOnCheckedChangeListener(this);
        unicodeButton = fontGroup.findViewById(R.id.rbUnicode);
        zawgyiButton = fontGroup.findViewById(R.id.rbZawgyi);

        // Runs for the launching intent as well, so text shared into the activity shows right
        // away; onNewIntent reuses the same path.
        handleIntent(getIntent());
    }

    /**
     * Picks the font for the given encoding from AppUtils; it is called wherever unicodeSelected
     * changes, so the text always renders in the matching face.
     */
    private void applyTypeface(boolean unicode) {
        clipText.setTypeface(unicode ? AppUtils.getPyidaungBoldFont() : AppUtils.getZawgyiFont());
    }

    /**
     * Rewrites the box contents in place into the requested encoding; no detection happens here,
     * so the caller must already know that the current text is in the other encoding.
     */
    private void convertText(boolean toUnicode) {
        if (toUnicode) {
            clipText.setText(ZawgyiConverter.INSTANCE.toUnicode(clipText.getText().toString()));
        } else {
            clipText.setText(ZawgyiConverter.INSTANCE.toZawgyi(clipText.getText().toString()));
        }
    }

    private void copyText() {
        int resId;
        // The emptiness check looks at the raw box text, but the clipboard receives the
        // two-encoding text from buildShareText, not only what is visible.
        if (clipText.getText().toString().isEmpty()) {
            resId = R.string.msg_no_text_copy;
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("ENG-MM-DICT-F-CVT", buildShareText()));
            resId = R.string.msg_copied_to_cp;
        }
        AppUtils.showToast(resId);
    }

    private void showPastedText() {
        if (!text.isEmpty()) {
            // The detected encoding is stored before the radio button is checked, so the
            // onCheckedChanged call that setChecked may fire finds toUnicode equal to
            // unicodeSelected and leaves the fresh text unconverted.
            unicodeSelected = ZawgyiConverter.INSTANCE.isUnicode(text);

            applyTypeface(unicodeSelected);
            clipText.setText(text);

            if (unicodeSelected) {
                unicodeButton.setChecked(true);
            } else {
                zawgyiButton.setChecked(true);
            }
        }
    }

    private void pasteFromClipboard() {
        try {
            // Reads only plain-text or HTML clips, and only their first item; HTML is coerced to
            // text and the surrounding whitespace is trimmed. Other clip types are ignored without
            // a message, while any exception shows the no-text toast.
            if (clipboard.hasPrimaryClip()
                    && clipboard.getPrimaryClip() != null) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        || clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {

                    text = clipData.getItemAt(0).coerceToText(getBaseContext()).toString().trim();
                    showPastedText();
                }
            }
        } catch (Exception exc){
            AppUtils.showToast(R.string.msg_no_text_paste);
        }
    }

    private String buildShareText() {
        String txtUnicode, txtZawgyi;
        String inputText = clipText.getText().toString();
        // The selected encoding is taken as it stands and the other one is produced by conversion,
        // so both halves come from the same box text.
        if (unicodeSelected) {
            txtUnicode = inputText;
            txtZawgyi = ZawgyiConverter.INSTANCE.toZawgyi(inputText);
        } else {
            txtUnicode = ZawgyiConverter.INSTANCE.toUnicode(inputText);
            txtZawgyi = inputText;
        }
        // The template receives the Unicode text first and the Zawgyi text second.
        return String.format(getString(R.string.template_font_text_share), txtUnicode, txtZawgyi);
    }

    private void handleIntent(Intent intent) {
        // The typeface is applied first so an empty box, or one that keeps its old text, uses the
        // font of the current encoding.
        applyTypeface(unicodeSelected);
        if (intent != null) {
            String message = null;
            // A plain-text ACTION_SEND share takes precedence over the custom clipData extra. If
            // neither supplies text, the box, text and edit flag keep their values, and only
            // updateEditMode refreshes the UI.
            if (intent.getAction() != null
                    && intent.getAction().equals(Intent.ACTION_SEND) && intent.getType().equals("text/plain")) {
                message = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (intent.hasExtra("com.elberio.englishmyanmardictionary.clipData")) {
                message = intent.getStringExtra("com.elberio.englishmyanmardictionary.clipData");
            }

            if (message != null) {
                text = message;
                // Incoming text is made read-only; updateEditMode below applies this and hides the
                // keyboard.
                editable = false;
                showPastedText();
            }
        }
        updateEditMode();
    }

    private void shareText() {
        String inputText = clipText.getText().toString();
        if (inputText.isEmpty()) {
            AppUtils.showToast(R.string.msg_no_text_share);
        } else {
            // Shares the same two-encoding text that copy produces, offered through a chooser;
            // when no app can receive it, the ActivityNotFoundException becomes a toast.
            Intent shareIntent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT,
                    buildShareText()).setType("text/plain");
            try {
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            } catch (ActivityNotFoundException ex) {
                AppUtils.showToast(R.string.msg_no_share_app);
            }
        }
    }

    /**
     * Applies the editable flag to focus and click handling, swaps the button icon by the flag,
     * and shows or hides the keyboard to match.
     */
    private void updateEditMode() {
        clipText.setFocusable(editable);
        clipText.setFocusableInTouchMode(editable);
        clipText.setClickable(editable);

        editButton.setImageResource(editable ? R.drawable.ic_import_contacts_blue_700_24dp : R.drawable.ic_mode_edit_blue_700_24dp);
        toggleKeyboard(editable);
    }

    private void toggleKeyboard(boolean show) {
        // Any exception from the input method service is swallowed, so a keyboard problem never
        // interrupts the edit or font toggle.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                imm.toggleSoftInputFromWindow(clipText.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                clipText.requestFocus();
            } else {
                imm.hideSoftInputFromWindow(clipText.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnCopy:
                copyText();
                break;
            case R.id.bnPaste:
                pasteFromClipboard();
                break;
            case R.id.bnShare:
                shareText();
                break;
            case R.id.bnClose:
                finish();
                break;
            case R.id.bnEdit:
                // Each tap flips between read-only and editable.
                editable = !editable;
                updateEditMode();
                break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Example: the box holds Zawgyi (unicodeSelected is false) and the user taps Unicode.
        // toUnicode is true, so the text is converted to Unicode, the Unicode font is applied and
        // the keyboard is hidden. A check that matches the current encoding changes nothing.
        boolean toUnicode = checkedId == R.id.rbUnicode;
        if (toUnicode != unicodeSelected) {
            unicodeSelected = toUnicode;
            convertText(toUnicode);
            applyTypeface(toUnicode);
            toggleKeyboard(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resume after super, pause and destroy before
        // super, each skipped when there is no banner view.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
