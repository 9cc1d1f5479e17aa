/*
 * Lists either read words or favourite words from the dictionary provider, chosen by the isRead
 * argument. That flag picks the loader id, the query URI and the empty-state text. In read mode it
 * also wires the host's delete button to a confirm dialog that shows the loading panel and clears
 * read words, with a main-thread Handler hiding the panel when a message arrives. Tapping a row
 * opens WordDetailActivity with that row's id.
 */
package com.elberio.englishmyanmardictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.view.MMTextView;

public class WordListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemClickListener{

	/**
	 * The flag goes into the arguments bundle, so a fragment recreated by the system keeps its
	 * mode.
	 */
	public static Fragment newInstance(boolean isRead) {
		Fragment fragment = new WordListFragment();
		Bundle args = new Bundle();
		args.putBoolean("isRead", isRead);
		fragment.setArguments(args);
		return fragment;
	}

	private MainActivity activity = null;
	private WordListAdapter adapter;
	private MMTextView noResultText;
	private boolean readMode;
	private LinearLayout loadingLayout;
	private ListView listView;

	private void showLoading(boolean loading){
		if(loading){
			listView.setVisibility(ListView.GONE);
			loadingLayout.setVisibility(LinearLayout.VISIBLE);
		}else{
			listView.setVisibility(ListView.VISIBLE);
			loadingLayout.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends; any
	 * message ends loading and its fields are not read.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			showLoading(false);
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try{
			activity = (MainActivity) context;
		}catch (Exception e){
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Relies on newInstance having set arguments; a fragment built another way has null
		// arguments here.
		readMode = args.getBoolean("isRead");

		View view = inflater.inflate(R.layout.fragment_fav,container, false);

		//Get List and nodata view
		loadingLayout = (LinearLayout)view.findViewById(R.id.loadingLayout);
		noResultText = (MMTextView)view.findViewById(R.id.txtNoFoundMsg);
		noResultText.setText(readMode? R.string.msg_no_read_word_found : R.string.msg_no_fav_word_found);
		listView = (ListView)view.findViewById(R.id.listFavResult);
		listView.setOnItemClickListener(this);

		//Create Adapter
		adapter = new WordListAdapter(getActivity(), null);
		listView.setAdapter(adapter);

		//Initialize List Loader
		getActivity().getSupportLoaderManager().initLoader(readMode ? 2 : 3, null, this);

		if(readMode){
			//Clear Button
			((MainActivity) getActivity()).deleteBtnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Dialog
					final View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm,null);
					// show() builds and displays the dialog in one call; the returned instance is
					// kept so both buttons can dismiss it.
					final AlertDialog dialog= new AlertDialog.Builder(getActivity()).setView(customView).show();
					//Yes
					customView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The loading panel stays up until clearReadWords causes a message to
							// reach the handler.
							showLoading(true);
							AppUtils.clearReadWords(handler);
						}
					});
					//No
					customView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
		}

		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Rows are sorted alphabetically by word; the projection must cover every column the
		// adapter reads.
		return new CursorLoader(getActivity(),
				readMode?DictionaryProvider.readWordsUri: DictionaryProvider.favWordsUri, 
						new String[] {"_id", "word", "definition", "favourite"},
						null, 
						null,
						"word ASC"
				);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(getActivity(),WordDetailActivity.class);
		// The row id comes from the row view's tag rather than the id parameter.
		intent.putExtra("rowid", (Long)view.getTag());
		startActivity(intent);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		// The empty message shows only when the cursor has no rows.
		noResultText.setVisibility(data.getCount()==0?TextView.VISIBLE:TextView.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(activity!=null)
			activity.onScreenName("Favourite Word");
	}

}
