/*
 * Checks the server for dictionary words and sentences added since the last local update, and
 * drives a word update service, showing either an update panel or a loading panel. When the view
 * is built, the fragment registers a local broadcast receiver and then either queries the server
 * with the stored last-updated date or, if the service is already updating, goes straight to the
 * collecting state. Start, progress and result broadcasts from the service switch the panels and
 * texts, and the buttons start or cancel the service or go back to the search page. The server
 * response can also carry a promoted app, which fills a banner whose tap opens that app's store
 * page.
 */
package com.elberio.englishmyanmardictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import com.elberio.englishmyanmardictionary.utils.ApiClient;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.utils.WordUpdateService;
import com.elberio.englishmyanmardictionary.view.MMTextView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are assigned in onCreateView, so the receiver and HTTP callbacks rely on that
 * having run first.
 */
public class UpdateFragment extends Fragment implements View.OnClickListener {
    private Button updateNowButton, cancelUpdatingButton, cancelUpdateButton;
    private MMTextView updateMsgText, loadingMsgText;
    /**
     * Read from local storage only when no update is running at view creation, then sent to the
     * server query and to the update service.
     */
    private long lastUpdatedDate;
    private LinearLayout loadingLayout;
    private RelativeLayout updateLayout;
    private ImageView iconView, installView;
    private MMTextView appNameView, shortDescView;
    private MainActivity activity = null;
    // Package opened in the store when the promoted app banner is tapped; replaced by the server's ad
    private String bsellPackage = "com.example.bsell";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not a MainActivity leaves activity null, and onResume then skips
            // reporting the screen name.
            activity = (MainActivity) context;
        } catch (Exception e) {
        }
    }

    /**
     * Handles the three update actions from the service; any other or missing action becomes an
     * empty string and matches nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is detached, and the view and
            // requireContext calls below need it attached.
            if (getActivity() == null || !isAdded())
                return;

            String action = intent != null && intent.getAction() != null ? intent.getAction() : "";

            if (action.equals("com.elberio.engmmdictionary.ACTION_RESULT")) {
                boolean success = intent.getBooleanExtra("com.elberio.engmmdictionary.EXTRA_RESULT_MESSAGE", false);
                showUpdateLayout();
                // The button stays disabled after both success and failure, so a new update needs
                // a fresh server check.
                updateNowButton.setEnabled(false);

                if (success) {
                    AppUtils.showToast(R.string.msg_updated_local_db);
                    updateMsgText.setText(R.string.msg_no_new_words);
                } else
                    AppUtils.showToast(R.string.error_update_local_db);
            } else if (action.equals("com.elberio.engmmdictionary.ACTION_START_UPDATE")) {
                showCollectingState();
            } else if (action.equals("com.elberio.engmmdictionary.ACTION_UPDATE_PROGRESS")) {
                int currentProgress = intent.getIntExtra("com.elberio.engmmdictionary.EXTRA_CURRENT_PROGRESS", 0);
                int maxProgress = intent.getIntExtra("com.elberio.engmmdictionary.EXTRA_MAX_PROGRESS", 0);
                // Shows progress as a count over the message, e.g. current 3 and max 10 give
                // "3/10" then the updating text on the next line.
                loadingMsgText.setText(String.format("%d/%d\n%s", currentProgress, maxProgress, requireContext().getString(R.string.msg_updating_words)));
            }
        }
    };

    /**
     * The two panels are mutually exclusive, so each helper hides one and shows the other.
     */
    private void showLoadingLayout() {
        updateLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showUpdateLayout() {
        loadingLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.VISIBLE);
    }

    public static Fragment newInstance() {
        return new UpdateFragment();
    }

    public UpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update, container, false);

        updateMsgText = (MMTextView) view.findViewById(R.id.txtUpdateMsg);
        loadingMsgText = (MMTextView) view.findViewById(R.id.txtLoadingMsg);
        cancelUpdatingButton = (Button) view.findViewById(R.id.btnCancelUpdating);
        updateNowButton = (Button) view.findViewById(R.id.btnUpdateNow);
        cancelUpdateButton = (Button) view.findViewById(R.id.btnCancelUpdate);

        updateLayout = (RelativeLayout) view.findViewById(R.id.updateLayout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);

        view.findViewById(R.id.rlBSell).setOnClickListener(this);

        iconView = (ImageView) view.findViewById(R.id.ivIcon);
        installView = (ImageView) view.findViewById(R.id.ivInstall);
        appNameView = (MMTextView) view.findViewById(R.id.tvAppName);
        shortDescView = (MMTextView) view.findViewById(R.id.tvShortDesc);

        cancelUpdatingButton.setOnClickListener(this);
        updateNowButton.setOnClickListener(this);
        cancelUpdateButton.setOnClickListener(this);

        // Registered before checking isUpdating so broadcasts from an update already running reach
        // this view; onDestroyView removes it again.
        registerReceiver();
        // If the service is mid-update, no server check is made and the cancellable loading panel
        // is shown instead.
        if (!WordUpdateService.isUpdating) {
            lastUpdatedDate = AppUtils.getLastUpdatedDate();

            if (AppUtils.isOnline(getActivity()))
                fetchUpdateInfo();
            else
                updateMsgText.setText(R.string.error_no_internet);
        } else
            showCollectingState();

        return view;
    }

    private void fetchUpdateInfo() {
        // Appends the last-updated date as a path segment, so a stored date of 1500 gives the
        // check-update path followed by "/1500".
        String url = ApiClient.checkUpdatePath + "/" + lastUpdatedDate;
        ApiClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingLayout();
                // The server check is not service work, so the cancel button stays hidden while it
                // runs.
                cancelUpdatingButton.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response may come after the fragment has left its activity, when the views
                // and context can no longer be used.
                if (!UpdateFragment.this.isAdded() || UpdateFragment.this.getActivity() == null)
                    return;

                showUpdateLayout();

                // Any status other than 200 leaves the update panel showing the message it already
                // had.
                if (statusCode == 200) {
                    try {
                        int wordCount = response.getInt("wordCount");
                        int sentenceCount = response.getInt("sentenseCount");

                        // New content in either count enables the button, e.g. 0 words and 2
                        // sentences still offers an update.
                        if (wordCount > 0 || sentenceCount > 0) {
                            updateNowButton.setEnabled(true);
                            updateMsgText.setText(String.format(UpdateFragment.this.requireContext().getString(R.string.msg_found_new_word), wordCount, sentenceCount));
                        } else {
                            updateMsgText.setText(R.string.msg_no_new_words);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Any missing ad or field throws and is swallowed; since the package is
                        // read after title, desc and icon and before the views are set, a failure
                        // on any of these four fields leaves both banner and package unchanged.
                        if (response.get("ad") != null) {
                            JSONObject ad = response.getJSONObject("ad");
                            String name = ad.getString("title");
                            String desc = ad.getString("desc");
                            String icon = ad.getString("icon");
                            bsellPackage = ad.getString("pkg");
                            appNameView.setText(name);
                            shortDescView.setText(desc);
                            Picasso.with(UpdateFragment.this.getActivity()).load(icon).into(iconView);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (!UpdateFragment.this.isAdded() || UpdateFragment.this.getActivity() == null)
                    return;

                showUpdateLayout();
                AppUtils.showToast(R.string.error_server_connect);
            }

        });
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView so a destroyed view gets no further
        // broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elberio.engmmdictionary.ACTION_RESULT");
        filter.addAction("com.elberio.engmmdictionary.ACTION_START_UPDATE");
        filter.addAction("com.elberio.engmmdictionary.ACTION_UPDATE_PROGRESS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * Used both when an update is already running at view creation and when the service announces
     * a start; only here is the cancel button shown.
     */
    private void showCollectingState() {
        loadingMsgText.setText(R.string.msg_collecting_words);
        cancelUpdatingButton.setVisibility(View.VISIBLE);
        showLoadingLayout();
    }

    private void startUpdateService() {
        Intent intent = new Intent(getActivity(), WordUpdateService.class);
        intent.setAction("com.elberio.engmmdictionary.ACTION_START_UPDATE");
        // Gives the service the same date the server check used, so it fetches only what was
        // reported as new.
        intent.putExtra("com.elberio.engmmdictionary.EXTRA_LAST_UPDATED_DATE", lastUpdatedDate);
        getActivity().startService(intent);
    }

    /**
     * Sends a cancel action to the same service through startService rather than stopping it
     * directly.
     */
    private void cancelUpdateService() {
        Intent intent = new Intent(getActivity(), WordUpdateService.class);
        intent.setAction("com.elberio.engmmdictionary.ACTION_CANCEL_UPDATE");
        getActivity().startService(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpdateNow) {
            // Offline taps are ignored without any message.
            if (!AppUtils.isOnline(getActivity()))
                return;

            startUpdateService();
        } else if (v.getId() == R.id.btnCancelUpdate || v.getId() == R.id.btnCancelUpdating) {
            // Only the in-progress cancel button stops the service; both cancel buttons then
            // return to the search page.
            if (v.getId() == R.id.btnCancelUpdating)
                cancelUpdateService();

            ((MainActivity) getActivity()).showPage(SearchFragment.newInstance(), getString(R.string.title_main), "SearchFragment");
        } else if (v.getId() == R.id.rlBSell)
            AppUtils.openAppStorePage(getActivity(), bsellPackage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when the attaching context was not a MainActivity.
        if (activity != null) {
            activity.onScreenName("Update Word");
        }
    }
}
