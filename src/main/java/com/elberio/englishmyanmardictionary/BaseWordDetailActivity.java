/*
 * Shows one dictionary entry in a WebView and keeps a back and forward history of looked-up words.
 * lookupWord restarts loader 20 with the trimmed word. onLoadFinished then reads the row, converts
 * the definition with ZawgyiConverter, renders the decrypted detail blob as HTML, marks the word
 * read, and inserts it into history unless a navigation step cleared recordHistory. Links tapped
 * inside the page go back into lookupWord through their query string. Subclasses supply the views,
 * call setupWebView and implement showNotFound, and adView is paused, resumed and destroyed with
 * the activity.
 */
package com.elberio.englishmyanmardictionary;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdView;
import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.utils.WordHtmlRenderer;
import com.elberio.englishmyanmardictionary.utils.ZawgyiConverter;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class BaseWordDetailActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    protected String word;
    protected Long wordId;
    protected String definition;
    protected String phonetic;
    protected boolean favourite;
    protected Cursor cursor = null;
    protected ArrayList<String> history = new ArrayList<>();
    /**
     * Points at the shown word in history, and -1 means nothing has been shown yet.
     */
    protected int historyIndex = -1;
    /**
     * showPreviousWord and showNextWord set this false so that reloading a history entry does not
     * insert it again; onLoadFinished sets it back to true only after a row is found.
     */
    protected boolean recordHistory = true;

    protected WebView webView;
    protected AppCompatImageButton prevButton;
    protected AppCompatImageButton nextButton;
    protected AppCompatImageButton favouriteButton;
    protected AppCompatImageButton speakButton;
    protected AppCompatTextView loadingView;
    protected AdView adView;

    /**
     * The field is nulled afterwards, so repeated calls do nothing.
     */
    private void closeCursor() {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
    }

    /**
     * The flipped value is written through AppUtils before setFavourite changes the field; in the
     * reverse order the second !favourite would undo the first.
     */
    protected void toggleFavourite() {
        AppUtils.updateFavourite(!favourite, wordId);
        setFavourite(!favourite);
    }

    protected void loadWordHtml(String contents) {
        // The entry HTML fills the html_word_template format string and is loaded with asset_path
        // as its base URL, so relative references in the template resolve against that path.
        webView.loadDataWithBaseURL(getString(R.string.asset_path), String.format(getString(R.string.html_word_template), contents), "text/html", "utf-8", null);
    }

    /**
     * Requires a non-null definition; when it is empty, the result is an empty string and only the
     * detail HTML is shown.
     */
    protected String buildDefinitionHtml() {
        String result = "";
        if (!definition.isEmpty())
            result = String.format(getString(R.string.html_dictionary_word), word, phonetic, definition);
        return result;
    }

    /**
     * Steps forward one entry. Example: history [a, b, c] at index 1 moves to index 2 and looks up
     * c; at index 2 the check fails and only the buttons are refreshed.
     */
    protected void showNextWord() {
        recordHistory = false;
        int tmpHistoryIndex = historyIndex + 1;
        if (tmpHistoryIndex >= 0 && tmpHistoryIndex < history.size()) {
            historyIndex = tmpHistoryIndex;
            lookupWord(history.get(historyIndex));
        }
        updateNavigationButtons();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // For a null cursor only a toast appears, and the shown word and the stored cursor stay as
        // they were.
        if (cursor == null) {
            AppUtils.showToast(R.string.error_detail_word);
            return;
        }
        int id = loader.getId();
        // The cursor is stored so that onLoaderReset can close it.
        this.cursor = cursor;
        switch (id) {
            // A lookup by word and a lookup by id share the same row handling.
            case 20: // word lookup
            case 100:
                if (this.cursor.moveToFirst()) {
                    wordId = this.cursor.getLong(this.cursor.getColumnIndex("_id"));
                    favourite = this.cursor.getInt(this.cursor.getColumnIndex("favourite")) == 1;
                    word = this.cursor.getString(this.cursor.getColumnIndex("word"));
                    definition = this.cursor.getString(this.cursor.getColumnIndex("definition"));
                    phonetic = this.cursor.getString(this.cursor.getColumnIndex("phonetic"));
                    definition = ZawgyiConverter.INSTANCE.toZawgyi(definition);
                    String contents = "";
                    byte[] data = this.cursor.getBlob(this.cursor.getColumnIndex("detail"));
                    if (data != null) {
                        // A JSONException while building the detail HTML leaves contents empty, so
                        // only the definition block is shown.
                        try {
                            contents = WordHtmlRenderer.getInstance().buildHtml(AppUtils.decrypt(data));
                        } catch (JSONException e) {
                            contents = "";
                        }
                    }
                    loadWordHtml(buildDefinitionHtml() + contents);
                    setFavourite(favourite);
                    AppUtils.updateRead(true, wordId);
                    if (recordHistory) {
                        // The word is inserted right after the current entry, and any later
                        // entries are kept and shifted right. Example: history [a, b, c] at index
                        // 0, then looking up d, gives [a, d, b, c] at index 1.
                        history.add(++historyIndex, word);
                        updateNavigationButtons();
                    }
                    recordHistory = true;
                } else {
                    showNotFound();
                }
                // The loading view hides for both found and not-found rows, but not for a null
                // cursor, which returns earlier.
                setLoadingVisible(false);
                break;
        }
    }

    protected abstract void showNotFound();

    /**
     * Mirrors showNextWord; at index 0 the check fails and nothing loads.
     */
    protected void showPreviousWord() {
        recordHistory = false;
        int tmpHistoryIndex = historyIndex - 1;
        if (tmpHistoryIndex >= 0 && tmpHistoryIndex < history.size()) {
            historyIndex = tmpHistoryIndex;
            lookupWord(history.get(historyIndex));
        }
        updateNavigationButtons();
    }

    protected void speakWord() {
        // word stays null until a row has loaded, so nothing is spoken before then.
        if (word != null) {
            AppUtils.speak(this, word);
        }
    }

    protected void setFavourite(boolean favourite) {
        this.favourite = favourite;
        int image = R.drawable.ic_star_border_white_36dp;
        if (favourite) {
            image = R.drawable.ic_star_yellow_500_36dp;
        }
        favouriteButton.setImageResource(image);
    }

    /**
     * Both buttons start hidden. Example: with 3 entries, index 0 shows only next and index 2
     * shows only prev; with an empty history at index -1, neither shows.
     */
    protected void updateNavigationButtons() {
        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);

        if (historyIndex > 0) {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (historyIndex < (history.size() - 1)) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        // These column names must match the ones read in onLoadFinished.
        String[] projection = {"_id",
                "word",
                "definition",
                "favourite",
                "phonetic",
                "detail"};

        switch (id) {
            case 20: //word lookup
                String word = args.getString("word");
                cursorLoader = new CursorLoader(this, DictionaryProvider.addWordUri, projection, null, new String[]{word}, null);
                break;
            case 100: //by word id
                // This reads the current wordId field, so wordId must be set before loader 100
                // starts.
                cursorLoader = new CursorLoader(this, DictionaryProvider.getDictionaryDetailUri(wordId), projection, null, null, null);
                break;
        }

        // Any id other than 20 or 100 returns null.
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        closeCursor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] values = new String[]{getString(R.string.union),
                getString(R.string.join),
                getString(R.string.road),
                getString(R.string.eight_sec),
                getString(R.string.combine)};

        // first letter of each string, appended to a fixed prefix
        String combined = "";
        for (int i = 0; i < values.length; i++) {
            combined += values[i].charAt(0);
        }

        // MainApp.key is static, so each detail activity's onCreate assigns it again from string
        // resources.
        MainApp.key = getString(R.string.easxf) + combined;
    }

    @Override
    public void onDestroy() {
        // adView stays null unless a subclass sets it, so each lifecycle hook checks it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    protected void setupWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A long-click listener that returns true consumes long presses on the page.
        webView.setLongClickable(false);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Both overrides take the link's query string as the word and return true, so the WebView
        // itself never navigates. Example: a link with query apple looks up apple.
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    String word = request.getUrl().getQuery();
                    lookupWord(word);
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    String word = uri.getQuery();
                    lookupWord(word);
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    protected void lookupWord(String word) {
        Bundle data = new Bundle();
        // A null word throws here, before the loading view shows; the link handlers swallow it.
        data.putString("word", word.trim());
        setLoadingVisible(true);
        // restartLoader replaces any running id-20 lookup with this word, so only the latest
        // lookup reaches onLoadFinished.
        getSupportLoaderManager().restartLoader(20, data, this);
    }
}
