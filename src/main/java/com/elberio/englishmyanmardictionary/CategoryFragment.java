/*
 * Lists phrase categories from the dictionary content provider, each row showing the English text
 * and its meaning with a button that speaks the English aloud. A CursorLoader queries the category
 * URI, and its callbacks swap the cursor into a CursorAdapter and show the empty message when no
 * rows come back. Tapping a row opens SentenceActivity with that row's id and name. A footer view
 * opens an app store page.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.view.MMTextView;

public class CategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemClickListener{
	
	public static Fragment newInstance() {
		return new CategoryFragment ();
	}
	
	private MainActivity activity = null;
	private CategoryAdapter adapter;
	private MMTextView noResultText;
	private ListView categoryList; 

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
		View view = inflater.inflate(R.layout.fragment_fav,container, false);
		
		//Get List and nodata view
		noResultText = (MMTextView)view.findViewById(R.id.txtNoFoundMsg);
		// The favourites layout is reused, so its empty-state text is replaced here.
		noResultText.setText(R.string.msg_no_category);
		categoryList = (ListView)view.findViewById(R.id.listFavResult);
		categoryList.setOnItemClickListener(this);
		
		//Create Adapter
		adapter = new CategoryAdapter(getActivity(), null);
		categoryList.setAdapter(adapter);
		
		//Ad
		View adsView = LayoutInflater.from(getActivity()).inflate(R.layout.view_ad_speaking, null);
		adsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.openAppStorePage(getActivity(), "com.example.englishspeakingformm");				
			}
		});
		categoryList.addFooterView(adsView);
		
		//Initialize List Loader
		getActivity().getSupportLoaderManager().initLoader(5, null, this);

		return view;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The projection must include every column bindView reads; rows come back in ascending _id
		// order.
		return new CursorLoader(getActivity(),DictionaryProvider.eCategoryUri, 
				new String[] {"_id", "english", "meaning"},null, null,"_id ASC");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor on reset stops the adapter from reading one the loader is about to
		// close.
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The category id comes from the tag bindView set and the name from the row's text, not
		// from the position or id parameters.
		Intent intent = new Intent(getActivity(),SentenceActivity.class);
		intent.putExtra("isfav", false);
		intent.putExtra("cid", (Long)view.getTag());
		intent.putExtra("cname", ((TextView)view.findViewById(R.id.txtEnglish)).getText());
		startActivity(intent);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		// The empty message shows only for a zero-row cursor.
		noResultText.setVisibility(data.getCount()==0?TextView.VISIBLE:TextView.GONE);
	}

	private class CategoryAdapter extends CursorAdapter {

		private LayoutInflater inflater;

		@SuppressWarnings("deprecation")
		public CategoryAdapter(Context context, Cursor c) {
			// The third argument turns on automatic requery, which needs the deprecated
			// constructor, hence the suppression.
			super(context, c, true);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			final String english = cursor.getString(cursor.getColumnIndex("english"));
			String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
			view.setTag(id);

			((TextView)view.findViewById(R.id.txtEnglish)).setText(english);
			((MMTextView)view.findViewById(R.id.txtMeaning)).setText(meaning);
			// Rows are recycled, so the speak listener is reset on each bind and captures the
			// English text of the row now shown.
			view.findViewById(R.id.layoutBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.speak(CategoryFragment.this.getActivity(), english);
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.item_category, null);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if(activity!=null)
			activity.onScreenName("Speaking: Category");
	}

	
}
