/*
 * Small lookup window for a single word that another app sends as shared plain text or as a clip
 * data extra. handleIntent extracts and trims the word, then initViews binds the layout and calls
 * the inherited lookupWord. onNewIntent runs the same path for an instance that is already open.
 * When a lookup fails and no earlier word has been shown, an empty layout shows the word with a
 * not-found message, and from there the user can send the word to the server as a request through
 * ApiClient.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.elberio.englishmyanmardictionary.utils.ApiClient;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.view.MMTextView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * This activity is used for Popup Search from other Application, like clipboard
 */
public class WordPopupActivity extends BaseWordDetailActivity implements View.OnClickListener{

    private MMTextView noFoundText;
    private View emptyLayout;
    private View mainLayout;
    private View loadingLayout;
    private View requestLayout;
    private String word;

    /**
     * Called only from handleIntent after setContentView and after word is set, because it ends by
     * looking the word up into the views it has just bound.
     */
    private void initViews() {
        LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.adViewContainer);
        adView = AppUtils.addSmartBanner(this, adContainer);

        emptyLayout = findViewById(R.id.emptyLayout);
        mainLayout = findViewById(R.id.mainLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        requestLayout = findViewById(R.id.requestLayout);
        noFoundText = (MMTextView) findViewById(R.id.txtNoFoundMsg);
        webView = (WebView)findViewById(R.id.wvDetail);
        loadingView = (AppCompatTextView) findViewById(R.id.tvLoading);

        favouriteButton = (AppCompatImageButton) findViewById(R.id.bnFav);
        speakButton = (AppCompatImageButton) findViewById(R.id.bnSpeak);
        prevButton = (AppCompatImageButton) findViewById(R.id.bnPrevious);
        nextButton = (AppCompatImageButton) findViewById(R.id.bnNext);

        favouriteButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btnRequestWord).setOnClickListener(this);
        findViewById(R.id.bnSearch).setOnClickListener(this);
        findViewById(R.id.bnClose).setOnClickListener(this);
        findViewById(R.id.bnEmptyClose).setOnClickListener(this);

        setupWebView();
        setLoadingVisible(true);
        lookupWord(word);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            // cannot handle intent and finish activity;
            finish();
            return;
        }

        // check if come as sharing
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND) &&
                intent.getType().equals("text/plain")) {
            word = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!AppUtils.isValidWord(word)) {
                Toast.makeText(this,R.string.message_search_only_one_word,Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else if (intent.hasExtra("com.elberio.englishmyanmardictionary.clipData")) {
            word = intent.getStringExtra("com.elberio.englishmyanmardictionary.clipData");
        }

        // word keeps its earlier value when neither source supplies one; trimming happens after
        // validation, so " cat " is looked up as "cat".
        if (word != null) {
            word = word.trim();
            initViews();
        }
    }

    @Override
    protected void showNotFound() {
        // The empty layout appears only when history is empty, so a miss reached after earlier
        // words leaves the current page in place; the message puts the word in quotes above the
        // not-found text.
        if(history.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            noFoundText.setText("\"" + word + "\"\n" + getString(R.string.msg_no_found_word));
        }
    }

    @Override
    protected void setFavourite(boolean isFav) {
        // Stores the state and swaps the star drawable, using an icon pair of its own.
        this.favourite = isFav;
        favouriteButton.setImageResource(favourite ?
                R.drawable.ic_star_yellow_500_36dp : R.drawable.ic_star_border_black_24dp);
    }

    public void requestWord() {
        // An empty or null word, a long phrase, or a query rejected by isValidQuery ends with a
        // toast and no network call.
        if (TextUtils.isEmpty(word)) {
            AppUtils.showToast(R.string.msg_empty_request_word);
            return;
        }
        if (AppUtils.isLongPhrase(word) || !AppUtils.isValidQuery(word)) {
            AppUtils.showToast(R.string.msg_request_invalid_word);
            return;
        }

        // The word is sent as one form parameter; the request runs asynchronously, and its
        // callbacks update this activity's views.
        RequestParams params = new RequestParams(ApiClient.wordKey, word);
        ApiClient.post(ApiClient.keyPart, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // While the request runs, the request button area is hidden and the progress area
                // is shown.
                requestLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // True under savedKey means the server stored the word; false, or a missing
                    // key that throws, gives no saved toast, and the finally closes the popup on
                    // every successful response.
                    if (response.getBoolean(ApiClient.savedKey)) {
                        AppUtils.showToast(R.string.msg_saved_request_word);
                    } else {
                        AppUtils.showToast(R.string.error_server_connect);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                try {
                    // On failure the popup stays open and the request button area comes back, so
                    // the user can try again.
                    AppUtils.showToast(R.string.error_server_connect);
                    requestLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnClose:
            case R.id.bnEmptyClose:
                finish();
                break;
            case R.id.bnSpeak:
                speakWord();
                break;
            case R.id.bnFav:
                toggleFavourite();
                break;
            case R.id.bnPrevious:
                showPreviousWord();
                break;
            case R.id.bnNext:
                showNextWord();
                break;
            case R.id.bnSearch: {
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and closes the activities
                // above it in its task; NEW_TASK lets it start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.btnRequestWord: {
                // When offline, the tap returns without sending a request.
                if (!AppUtils.isOnline(this)) {
                    return;
                }
                requestWord();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordpopup);
        onScreenName("Cboard Word");
        // The same intent handling runs for the first launch here and, through onNewIntent, for
        // later intents delivered to this instance.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
