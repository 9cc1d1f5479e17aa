/*
 * Lets the user send a word request to the server from a modal dialog pre-filled with the current
 * search text. The request button checks the input locally, and only a word that passes is posted
 * through ApiClient. The response handler swaps the form for a loading view when the request
 * starts, then dismisses the dialog when it ends and shows a toast for the outcome. The cancel
 * button is the only other way to close it.
 */
package com.elberio.englishmyanmardictionary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.utils.ApiClient;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestWordDialog {
    /**
     * query only pre-fills the field; context must be able to host a dialog and is also used to
     * look up error strings.
     */
    public static void showRequestWordDialog(String query, final Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_request_word, null);
        final MMEditText wordInput = (MMEditText) view
                .findViewById(R.id.editRequestWord);
        final View loadingLayout = view.findViewById(R.id.loadingLayout);
        final View requestLayout = view.findViewById(R.id.requestLayout);

        wordInput.setText(query);

        // Both back press and outside touches are disabled, so the dialog closes only through the
        // cancel button or a finished request.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        // set call request dialog event
        view.findViewById(R.id.btnRequest).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming first means input made only of spaces counts as empty.
                        String word = wordInput.getText().toString().trim();
                        if (TextUtils.isEmpty(word)) {
                            wordInput
                                    .setError(context
                                            .getString(R.string.error_edit_field));
                            wordInput.requestFocus();
                            AppUtils.showToast(R.string.msg_empty_request_word);
                        } else {
                            // A non-empty word is rejected if AppUtils judges it a long phrase or
                            // not a valid query; unlike the empty case, only the field error
                            // appears and no toast is shown.
                            if (AppUtils.isLongPhrase(word)
                                    || !AppUtils.isValidQuery(word)) {
                                wordInput
                                        .setError(context
                                                .getString(R.string.error_invalid_word));
                                wordInput.requestFocus();
                            } else {
                                RequestParams params = new RequestParams(
                                        ApiClient.wordKey, word);
                                // Posts the word under ApiClient.wordKey to ApiClient.keyPart; the
                                // three overridden callbacks cover the request start, a JSON
                                // success body and a failure with a text body.
                                ApiClient.post(ApiClient.keyPart, params,
                                        new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode,
                                                          Header[] headers, JSONObject response) {
                                                try {
                                                    // The dialog is dismissed before the response is
                                                    // read, so a body without the saved flag still
                                                    // closes it; the exception is only printed and no
                                                    // toast appears.
                                                    dialog.dismiss();
                                                    // check saved word
                                                    if (response
                                                            .getBoolean(ApiClient.savedKey)) {
                                                        AppUtils.showToast(R.string.msg_saved_request_word);
                                                    } else {
                                                        // A reply whose saved flag is false gets the same
                                                        // toast as a failed connection.
                                                        AppUtils.showToast(R.string.error_server_connect);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode,
                                                          Header[] headers, String responseString,
                                                          Throwable throwable) {
                                                // Errors from dismissing or showing the toast are
                                                // caught and printed rather than passed on.
                                                try {
                                                    dialog.dismiss();
                                                    AppUtils.showToast(R.string.error_server_connect);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onStart() {
                                                // Runs when the request begins and shows the loading
                                                // view in place of the form; the form is not
                                                // restored, since both outcomes dismiss the dialog.
                                                loadingLayout
                                                        .setVisibility(View.VISIBLE);
                                                requestLayout
                                                        .setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    }
                });
        // dismiss dialog on cancel
        view.findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
