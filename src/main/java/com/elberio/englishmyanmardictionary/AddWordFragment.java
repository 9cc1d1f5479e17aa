/*
 * A form for submitting a new dictionary word, with its state and definition, to a remote API.
 * onCreateView binds the fields and routes both buttons to onClick. For the add button, onClick
 * checks connectivity and then validates the fields in a fixed order. When every check passes it
 * posts the request, and the response handler toggles the loading panel, shows a toast and clears
 * the form on a confirmed save. The cancel button asks the host activity to show the search page
 * instead.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import com.elberio.englishmyanmardictionary.utils.ApiClient;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.view.MMButton;
import com.elberio.englishmyanmardictionary.view.MMEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWordFragment extends Fragment implements View.OnClickListener{

	public static Fragment newInstance() {
		return new AddWordFragment();
	}

	/**
	 * Set in onAttach only when the host is a MainActivity; used solely to report the screen name
	 * in onResume.
	 */
	private MainActivity activity = null;
	private ScrollView scrollView;
	private LinearLayout loadingLayout;

	private MMEditText wordEdit,stateEdit,definitionEdit;
	private MMButton addButton,cancelButton;


	/**
	 * Exactly one of the form and the loading panel is visible at a time; the request's onStart
	 * shows the panel and both response callbacks restore the form.
	 */
	private void showLoading(boolean loading){
		if(loading){
			scrollView.setVisibility(ScrollView.GONE);
			loadingLayout.setVisibility(LinearLayout.VISIBLE);
		}else{
			scrollView.setVisibility(ScrollView.VISIBLE);
			loadingLayout.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try{
			// A host that is not a MainActivity leaves activity null; the screen-name call in onResume
			// checks for that, but the cancel button casts getActivity() directly.
			activity = (MainActivity) context;
		}catch (Exception e){
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_new,container, false);
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		loadingLayout = (LinearLayout)view.findViewById(R.id.loadingLayout);
		wordEdit = (MMEditText)view.findViewById(R.id.editWord);
		stateEdit = (MMEditText)view.findViewById(R.id.editState);
		definitionEdit = (MMEditText)view.findViewById(R.id.editDefinition);
		addButton = (MMButton)view.findViewById(R.id.btnAdd);
		cancelButton = (MMButton)view.findViewById(R.id.btnCancelAdd);

		// One listener serves both buttons, so onClick must branch on the clicked view's id.
		addButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		return view;
	}

	public void onClick(View view) {
		//Add Word
		if(view.getId()==R.id.btnAdd){
			//Check Connection 
			if(!AppUtils.isOnline(getActivity())) return;

			//Get Param 
			String word = wordEdit.getText().toString().trim();
			// Trimming first makes whitespace-only input count as empty for the TextUtils.isEmpty
			// checks below.
			String state = stateEdit.getText().toString().trim();
			String definition = definitionEdit.getText().toString().trim();

			// Check for a valid empty word.
			View focusView = null;
			// Checks run in order and only the first failure is flagged; with an empty word and an
			// empty state, for example, only the word field gets an error and focus.
			if (TextUtils.isEmpty(word)) {
				wordEdit.setError(getString(R.string.error_edit_field));
				focusView = wordEdit;
			}else if(AppUtils.isLongPhrase(word)){ 
				wordEdit.setError(getString(R.string.error_invalid_word));
				focusView = wordEdit;
			}else if(!AppUtils.isValidQuery(word)){ 
				wordEdit.setError(getString(R.string.error_invalid_word));
				focusView = wordEdit;
			}else if(TextUtils.isEmpty(state)){
				stateEdit.setError(getString(R.string.error_edit_field));
				focusView = stateEdit;
			}else if(TextUtils.isEmpty(definition)){
				definitionEdit.setError(getString(R.string.error_edit_field));
				focusView = definitionEdit;
			}else{
				//Get Param
				RequestParams params = new RequestParams();
				params.put(ApiClient.wordKey, word);
				// Only the definition passes through AppUtils.localize; the word and state are
				// sent as trimmed text.
				params.put(ApiClient.defKey, AppUtils.localize(definition));
				params.put(ApiClient.stateKey, state);
				// The request goes to searchPath, and this type parameter, set to addKey, is what
				// marks it as an add.
				params.put(ApiClient.typeKey, ApiClient.addKey);
				
				//Call Api
				ApiClient.post(ApiClient.searchPath, params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The response can arrive after the fragment has left the screen, so both
						// the attached check and the getActivity() null check come before any view or toast
						// work.
						if(!AddWordFragment.this.isAdded()) return;
						//Toast Msg
						if(AddWordFragment.this.getActivity() == null) return;
						showLoading(false);
						AppUtils.showToast(R.string.error_server_connect);
						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if(!AddWordFragment.this.isAdded()) return;
						//Toast Msg
						if(AddWordFragment.this.getActivity() == null) return;
						showLoading(false);
						try{
							// getBoolean throws JSONException when the key is missing or not a
							// boolean; that case, like a false value, falls through to the error
							// toast below.
							boolean saved = response.getBoolean(ApiClient.savedKey);
							if(saved){
								AppUtils.showToast(R.string.msg_saved_request_word);
								// Fields are cleared only after a confirmed save, so a failed
								// request leaves the input in place for another try.
								wordEdit.setText("");
								stateEdit.setText("");
								definitionEdit.setText("");
								return;
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached when saved is false or the response could not be read.
						AppUtils.showToast(R.string.error_server_connect);
					}

					@Override
					public void onStart() {
						showLoading(true);
					}
				});
				// Skips the requestFocus below, because focusView stays null when validation
				// passes.
				return;
			}

			//Request Focus
			focusView.requestFocus();

		}
		//Cancel Add
		else if(view.getId()==R.id.btnCancelAdd){
			//Back to Search
			((MainActivity)getActivity()).showPage(SearchFragment.newInstance(), getString(R.string.title_main), "SearchFragment");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this page reports the screen name again.
		if(activity!=null)
			activity.onScreenName("Add Word");
	}

}
