/*
 * Static helpers shared across the app. They write favourites and read marks through
 * DictionaryProvider on short-lived threads, validate word and query input, and adapt Myanmar text
 * to the selected font. They also decrypt data, load typefaces from assets, check connectivity,
 * open store pages, add banner ads, start the clipboard and update services, and show a custom
 * toast. The only shared state is the last toast, which each new toast and dismissToast cancel,
 * and the three typefaces, each loaded on first request and then reused.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech.Engine;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elberio.englishmyanmardictionary.BaseFragmentActivity;
import com.elberio.englishmyanmardictionary.MainActivity;
import com.elberio.englishmyanmardictionary.MainApp;
import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.view.MMTextView;

import java.security.Key;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    private static Toast toast;
    private static Typeface zawgyiFont;
    private static Typeface pyidaungBoldFont;
    private static Typeface bsansFont;

    /**
     * Starts a new thread on each call and returns at once; the result of the write and any error
     * are not reported back.
     */
    public static void updateSentenceFavourite(final boolean favourite, final long sentenceId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("favourite", favourite ? 1 : 0);
                MainApp.getAppContext().getContentResolver().update(DictionaryProvider.getSentenceUri(String.valueOf(sentenceId)), values, null, null);
            }
        });
        thread.start();
    }

    /**
     * Writes the favourite column of a dictionary item; updateRead uses the same item URI but
     * writes the read column instead.
     */
    public static void updateFavourite(final boolean favourite, final long id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("favourite", favourite ? 1 : 0);
                MainApp.getAppContext().getContentResolver().update(DictionaryProvider.getDictionaryItemUri(id), values, null, null);
            }
        });
        thread.start();
    }

    public static void updateRead(final boolean read, final long id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("read", read ? 1 : 0);
                MainApp.getAppContext().getContentResolver().update(DictionaryProvider.getDictionaryItemUri(id), values, null, null);
            }
        });
        thread.start();
    }

    public static boolean isValidWord(String str) {
        // [^a-zA-Z0-9] already covers whitespace and line separators, so only ASCII letters and
        // digits pass. "word2" is valid, "ice-cream" and "café" are not, and "" is valid because
        // nothing is found.
        Pattern invalidChar = Pattern.compile("\\s|" + System.getProperty("line.separator") + "|[^a-zA-Z0-9]");
        return !invalidChar.matcher(str).find();
    }

    public static boolean isOnline(Context context) {
        // Shows the no-internet toast when offline.
        return checkNetwork(context, true);
    }

    public static String localize(String val) {
        // Converts to Zawgyi only when the Unicode font is not selected; otherwise the text is
        // returned unchanged.
        return !MainApp.isUnicodeFont ? ZawgyiConverter.INSTANCE.toZawgyi(val) : val;
    }

    /**
     * Returns "" for null input and for any failure, so callers cannot tell a failed decryption
     * from empty text.
     */
    public static String decrypt(byte[] input) {
        if (input == null)
            return "";
        // The same resource string names both the cipher transformation and the key algorithm.
        final String transformation = MainApp.getAppContext().getString(R.string.a12bc23);
        final String algorithm = transformation;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // Both the key bytes and the decoded plaintext use the platform default charset.
            Key key = new SecretKeySpec(MainApp.key.getBytes(), algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainText = cipher.doFinal(input);
            return new String(plainText);
        } catch (Exception ignored) {
        }
        return "";
    }

    public static void dismissToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units: 1080 px at density 3.0
     * gives 360.
     */
    private static AdSize getAdSize(Context context, final LinearLayout layout) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static Typeface getBsansFont() {
        if (bsansFont == null) {
            AssetManager am = MainApp.getAppContext().getAssets();
            bsansFont = Typeface.createFromAsset(am, "fonts/bsans.ttf");
        }
        return bsansFont;
    }

    /**
     * Reads updated_date from the first row, and returns 0 when the query yields no row.
     */
    public static long getLastUpdatedDate() {
        long updatedDate = 0;
        Cursor cursor = MainApp.getAppContext().getContentResolver().query(DictionaryProvider.dictionaryUpdateUri, new String[]{"updated_date"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            updatedDate = cursor.getLong(cursor.getColumnIndex("updated_date"));
        }
        cursor.close();
        return updatedDate;
    }

    @SuppressLint("DefaultLocale")
    public static Typeface getZawgyiFont() {
        if (zawgyiFont == null) {
            AssetManager am = MainApp.getAppContext().getAssets();
            zawgyiFont = Typeface.createFromAsset(am, "fonts/zawgyi.ttf");
        }
        return zawgyiFont;
    }


    public static Typeface getPyidaungBoldFont() {
        if (pyidaungBoldFont == null) {
            AssetManager am = MainApp.getAppContext().getAssets();
            pyidaungBoldFont = Typeface.createFromAsset(am, "fonts/pyidaungsubold.ttf");
        }
        return pyidaungBoldFont;
    }

    /**
     * The device counts as connected only when there is an active network and it is connected. The
     * toast appears only when offline and showError is true.
     */
    public static boolean checkNetwork(Context context, boolean showError) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        boolean connected = netInfo != null && netInfo.isConnected();
        if (!connected && showError) {
            showToast(R.string.error_no_internet);
        }
        return connected;
    }

    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isOreoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isValidQuery(String query) {
        // The whole string must match and hold at least one character: "ice-cream" and "two words"
        // pass, while "" and "it's" do not.
        return Pattern.matches("[a-zA-Z0-9\\-\\s]+", query);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void openPublisherPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String pubName = context.getString(R.string.publisher_name);
        // Tries the store app's market link first and falls back to the web page when no activity
        // handles it. An ActivityNotFoundException from the fallback reaches the caller.
        try {
            intent.setData(Uri.parse("market://search?q=pub:" + pubName));
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + pubName));
            context.startActivity(intent);
        }
    }

    /**
     * Counts only the space character, so tabs and line breaks don't count. "a b c d e" has four
     * spaces and is long; "a b c d" has three and is not.
     */
    public static boolean isLongPhrase(String text) {
        int spaceCount = 0;
        for (char c : text.toCharArray()) {
            if (c == ' ') {
                spaceCount++;
            }
        }
        return spaceCount > 3;
    }

    public static void openAppStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Runs the clearing on a new thread and then sends message 1 to the handler, if one is given.
     */
    public static void clearReadWords(final Handler handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes null values; what this update does for the read-words URI is up to the
                // provider.
                MainApp.getAppContext().getContentResolver().update(DictionaryProvider.readWordsUri, null, null, null);
                if (handler != null) {
                    // The message is sent from the worker thread; the handler's looper decides
                    // which thread handles it.
                    handler.sendEmptyMessage(1);
                }
            }
        });
        thread.start();

    }

    /**
     * Sizes the banner to the screen width and adds it to the layout at once. The layout is made
     * visible only when an ad loads, so a layout the caller hid stays hidden if loading fails.
     */
    public static AdView addAdaptiveBanner(Context context, final LinearLayout layout) {
        AdView adView = new AdView(context);
        adView.setAdSize(getAdSize(context, layout));
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
            }
        });
        layout.addView(adView);
        return adView;
    }

    public static AdView addSmartBanner(Context context, final LinearLayout layout) {
        AdView adView = new AdView(context);
        // Uses the fixed smart banner size instead of the width-based adaptive size.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
            }
        });
        layout.addView(adView);
        return adView;
    }

    public static void speak(Context context, String text) {
        // A context that is not a BaseFragmentActivity is ignored and nothing is spoken.
        if (context instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) context;
            activity.speak(text);
        }
    }

    public static void startClipboardService(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Starts only when the preference allows it (on by default) and only below Android 10.
        if (prefs.isClipboardServiceAutoStart() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            Intent clipboardIntent = new Intent(context, ClipboardMonitor.class);
            clipboardIntent.setAction("com.elberio.englishmyanmardictionary.ssssMMoonn");
            if (isOreoOrNewer()) {
                // On Android 8 and later the service has to be started as a foreground service.
                context.startForegroundService(clipboardIntent);
            } else {
                context.startService(clipboardIntent);
            }
        }
    }

    /**
     * Starts what the main screen needs running: the clipboard monitor, where its preference and
     * the platform allow, and one check for dictionary updates.
     */
    public static void prepareMainActivity(MainActivity activity) {
        startClipboardService(activity);
        activity.startService(new Intent(activity, CheckUpdateService.class));
    }

    public static void openTtsInstaller(Context context) {
        final Intent installIntent = new Intent(Engine.ACTION_INSTALL_TTS_DATA);
        // Opens the TTS data installer when some activity can handle it; otherwise opens the store
        // page for the package com.google.android.tts.
        if (installIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(installIntent);
        } else {
            openAppStorePage(context, "com.google.android.tts");
        }
    }

    public static void showToast(int resId) {
        showToastMessage(MainApp.getAppContext().getString(resId));
    }

    public static void showToastMessage(String msg) {
        // Cancels the previous toast, so a new message replaces the old one instead of queueing
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        LayoutInflater inflater = LayoutInflater.from(MainApp.getAppContext());
        View layout = inflater.inflate(R.layout.item_toast, null);
        MMTextView txtToastMsg = layout.findViewById(R.id.txtToastMsg);
        txtToastMsg.setText(msg);
        toast = new Toast(MainApp.getAppContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        // Centred at the bottom, 50 pixels up.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
        toast.show();
    }

}
