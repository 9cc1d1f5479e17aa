/*
 * Wraps Android's TextToSpeech engine to speak words with the user's saved voice settings. The
 * constructor starts the engine, which reports back through onInit. The initialized flag is set
 * only after a successful init, and only then do speak, setPitch and setSpeechRate reach the
 * engine. Until then speak offers to install a TTS engine, or just shows a toast if the user chose
 * never to be asked; shutdown releases the engine.
 */
package com.elberio.englishmyanmardictionary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

import java.util.Locale;

public class SpeechHelper implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private Context context;
    /**
     * Stays false if init fails, so every later speak call leads to the install prompt.
     */
    private boolean initialized = false;

    public SpeechHelper(Context context) {
        this.context = context;
        tts = new TextToSpeech(context, this);
    }

    private void showInstallTtsDialog() {
        if (AppPreferences.getInstance(context).isNeverTTS()) {
            AppUtils.showToast(R.string.error_speak);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title_missing_tts)
                    .setMessage(R.string.msg_missing_tts)
                    .setPositiveButton(R.string.title_install_now_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.openTtsInstaller(context);
                                }
                            })
                    .setNegativeButton(R.string.title_later_btn, null)
                    .setNeutralButton(R.string.title_never_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppPreferences.getInstance(context).markNeverTTS();
                                }
                            }).show();
        }
    }

    public void shutdown() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        tts.shutdown();
    }

    /**
     * Calls made before init are dropped, but onInit applies the saved pitch and rate anyway.
     */
    public void setPitch(float pitch) {
        if (initialized) {
            tts.setPitch(pitch);
        }
    }

    public void setSpeechRate(float rate) {
        if (initialized) {
            tts.setSpeechRate(rate);
        }
    }

    @SuppressWarnings("deprecation")
    public void speak(String text) {
        if (initialized) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops any utterance still queued, so a new word interrupts the
                // previous one; API 21 and up use the overload with a params bundle and an
                // utterance id.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            showInstallTtsDialog();
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            AppPreferences preferences = AppPreferences.getInstance(context);
            Locale locale;
            // The default voice language maps to US English, and any other value maps to UK
            // English.
            if (preferences.getVoiceLanguage().equals(preferences.defaultVoiceLanguage)) {
                locale = Locale.US;
            } else {
                locale = Locale.UK;
            }
            // A non-negative result means the language, possibly with country or variant, is
            // available; otherwise the engine keeps its own default language.
            if (tts.isLanguageAvailable(locale) >= 0) {
                tts.setLanguage(locale);
            }
            tts.setPitch(preferences.getSpeechPitch());
            tts.setSpeechRate(preferences.getSpeechRate());
            initialized = true;
        }
    }

}
