/*
 * Drives the dictionary search screen. Typed or spoken text is trimmed, and converted to Unicode
 * when the app is not in Unicode font mode. It is debounced for 400 ms on a Handler and then
 * restarts loader 1, whose CursorLoader queries the dictionary provider with the stored query as
 * its only selection argument. onLoadFinished swaps the resulting cursor into the list adapter and
 * toggles the count and empty views. Clearing the input resets those views directly without a
 * load. searchQuery is the state shared by search, the loader, the request-word button and the
 * row-click handler.
 */
package com.elberio.englishmyanmardictionary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.utils.ZawgyiConverter;
import com.elberio.englishmyanmardictionary.view.MMTextView;
import com.elberio.englishmyanmardictionary.view.RequestWordDialog;

import java.util.ArrayList;
import java.util.Locale;

public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Holds the last non-empty query. An empty query never overwrites it, so after clearing, the
     * request-word dialog and the detail extra still see the previous text.
     */
    private String searchQuery = "";

    /**
     * Stays null when the host is not a MainActivity, because the failed cast is swallowed; each
     * use below checks for null first.
     */
    private MainActivity activity = null;

    private WordListAdapter resultAdapter;
    private LinearLayout emptyLayout;
    private Button requestWordButton;
    private MMTextView wordCountView;
    private RelativeLayout countLayout;
    private ListView resultList;
    private EditText queryInput;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment, and searchRunnable runs there.
     */
    private Handler handler = new Handler();

    /**
     * Skips the load once the fragment is detached or the activity is finishing. restartLoader
     * discards any existing loader 1 so that onCreateLoader builds a new CursorLoader that reads
     * the current searchQuery.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().getSupportLoaderManager().restartLoader(1, null, SearchFragment.this);
            }
        }
    };

    public static Fragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (MainActivity) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        root.findViewById(R.id.imgSearch).setOnClickListener(this);
        root.findViewById(R.id.imgClear).setOnClickListener(this);
        wordCountView = root.findViewById(R.id.txtWordCount);
        requestWordButton = root.findViewById(R.id.btnRequestWord);
        emptyLayout = root.findViewById(R.id.emptyLayout);
        countLayout = root.findViewById(R.id.countLayout);
        queryInput = root.findViewById(R.id.editQuery);

        resultList = root.findViewById(R.id.listResult);
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(this);
        requestWordButton.setOnClickListener(this);
        queryInput.addTextChangedListener(this);
        queryInput.setHint(MainApp.isUnicodeFont ? R.string.hint_search_box_unicode : R.string.hint_search_box);
        // The adapter starts without a cursor, so the list shows nothing until the first load
        // finishes.
        resultAdapter = new WordListAdapter(getActivity(), null);
        resultList.setAdapter(resultAdapter);

        return root;
    }

    private void startSpeechInput() {
        if (activity != null) activity.onEventLogged("Input", "Speech Input");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));

        try {
            // Request code 100 must match the case in onActivityResult that reads the recognition
            // result.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(R.string.speech_not_supported);
        }
    }

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The selection is null and the query goes only into selectionArgs, so how it is matched
        // against words is decided by the provider.
        return new CursorLoader(getActivity(), DictionaryProvider.dictionaryUri,
                new String[]{BaseColumns._ID, "word", "definition", "favourite"},
                null, new String[]{searchQuery}, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> listLoader, Cursor data) {
        resultAdapter.swapCursor(data);
        // A null cursor counts as zero rows. For example, 350 rows display as "200+", 37 rows
        // display as "37", and 0 rows hide the count bar and blank its text.
        int recordCount = data != null ? data.getCount() : 0;
        boolean empty = recordCount == 0;

        countLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        wordCountView.setText(empty ? "" :
                String.format(MainApp.getAppContext().getString(R.string.msg_found_word_count), recordCount > 200 ? "200+" : "" + recordCount));

        // The empty message appears only when a query exists and it returned no rows; with no
        // query the screen stays blank instead.
        if (!TextUtils.isEmpty(searchQuery)) {
            emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> listLoader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        resultAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRequestWord) {
            // When offline the tap does nothing; the dialog opens only with a connection.
            if (AppUtils.isOnline(getActivity())) {
                RequestWordDialog.showRequestWordDialog(searchQuery, getActivity());
            }
        } else if (view.getId() == R.id.imgSearch) {
            startSpeechInput();
        } else if (view.getId() == R.id.imgClear) {
            // Cancels any pending delayed search, clears the results and count immediately, then
            // reopens the keyboard for new input.
            queryInput.setText("");
            search("");
            showSoftKeyboard();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), WordDetailActivity.class);
        // The row id comes from the row view's tag rather than the id argument, so the adapter
        // must tag each row with a Long or this cast fails.
        intent.putExtra("rowid", (Long) view.getTag());
        if (!searchQuery.isEmpty()) {
            // The query is attached only once a non-empty search has been stored.
            intent.putExtra("EXTRA.SSSS_TTTT", searchQuery);
        }
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Hides the keyboard only when the user starts dragging the list, not on flings or when
        // scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
        }
    }

    private void showSoftKeyboard() {
        // Failures such as a detached fragment with no activity are ignored, leaving the keyboard
        // as it was.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(queryInput, 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimming makes whitespace-only input empty, which clears the results instead of
        // querying.
        String query = editable.toString().trim();
        // Input typed in non-Unicode mode is converted before querying
        search(!MainApp.isUnicodeFont ? ZawgyiConverter.INSTANCE.toUnicode(query) : query);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isAdded()) {
            switch (requestCode) {
                case 100: {
                    if (resultCode == Activity.RESULT_OK && null != data) {
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Putting the first recognized phrase into the input fires
                        // afterTextChanged, so spoken text goes through the same conversion and
                        // debounce as typed text.
                        queryInput.setText(result.get(0));
                    }
                    break;
                }
            }
        }
    }

    private void search(String query) {
        // Removing the pending runnable keeps only the last change within 400 ms. For example,
        // typing c, ca, cat in quick succession runs one query, for "cat".
        handler.removeCallbacks(searchRunnable);
        if (!query.isEmpty()) {
            searchQuery = query;
            // Delay the query so it runs only after typing pauses
            handler.postDelayed(searchRunnable, 400);
        } else {
            // An empty query never reaches the loader; the views are cleared here directly.
            resultAdapter.swapCursor(null);
            countLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on every resume, not only the first display.
        if (activity != null) activity.onScreenName("Search Word");
    }

}
