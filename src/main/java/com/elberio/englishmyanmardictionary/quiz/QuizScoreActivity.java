/*
 * Lists saved quiz scores from the quiz provider and lets the user delete them. Loader 300 queries
 * the score URI and hands the cursor to ScoreAdapter, which binds each row and gets null on reset;
 * an empty-text view appears when there are no rows. The right header button flips the adapter's
 * delete mode, which shows a delete button on each row, and pressing one deletes that score
 * through the content resolver by its id.
 */
package com.elberio.englishmyanmardictionary.quiz;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.google.android.gms.ads.AdView;
import com.elberio.englishmyanmardictionary.BaseFragmentActivity;
import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.provider.QuizProvider;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class QuizScoreActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
	ScoreAdapter adapter;

    ListView listView;
    TextView emptyView;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		adapter.swapCursor(cursor);
		
		// A null cursor is treated like zero rows, so the empty message shows.
		emptyView.setVisibility((cursor == null || cursor.getCount() == 0) ? View.VISIBLE : View.GONE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		return new CursorLoader(this, QuizProvider.qscoUri, null, null, null, null);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		adapter.swapCursor(null);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.backLayout)
		{
			finish();
		}
		else if(id == R.id.rightLayout)
		{
			adapter.toggleDeleteMode();
		}
	}
	
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_quiz_score);
		
		onScreenName("Quiz Score");
		
        ((TextView)findViewById(R.id.txtTitle)).setText(R.string.title_score);        
        adView = AppUtils.addAdaptiveBanner(this, (LinearLayout) findViewById(R.id.adViewContainer));
        
        emptyView = (TextView) findViewById(R.id.tvEmpty);
		
		listView = (ListView) findViewById(R.id.lvScore);
		// Starts with no cursor; rows appear once loader 300 delivers one through onLoadFinished.
		adapter = new ScoreAdapter(this, null);
		listView.setAdapter(adapter);

		getSupportLoaderManager().initLoader(300, null, this);
		
		findViewById(R.id.backLayout).setOnClickListener(this);
		
		View rightLayout = findViewById(R.id.rightLayout);
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		if(adView != null)
			adView.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		if(adView != null)
			adView.pause();
		
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if(adView != null)
			adView.resume();
	}
	
	class ScoreAdapter extends CursorAdapter
	{
		/**
		 * When true, each bound row shows its delete button; flipped by toggleDeleteMode.
		 */
		boolean showDelete = false;
	
		public ScoreAdapter(Context context, Cursor cursor)
		{
			// The third argument turns on CursorAdapter's auto-requery behaviour.
			super(context, cursor, true);
		}
	
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			if(cursor == null)
				return;
			
			// score holds the percentage of correct answers, used as the pie's text and fill and
			// to pick its color.
			int correctPercentage = cursor.getInt(cursor.getColumnIndex("score"));
			int quizLevel = cursor.getInt(cursor.getColumnIndex("level"));
			
			String[] quizLevels = getResources().getStringArray(R.array.pref_quiz_level_entries);
	
			ViewHolder holder = (ViewHolder) view.getTag();
			
			// Rows are recycled, so the id is rewritten on every bind; the delete listener reads
			// it at click time and so targets the score currently bound to that row.
			holder.scoreId = cursor.getInt(cursor.getColumnIndex("_id"));		
			holder.totalCountView.setText(String.format(getString(R.string.score_total_question), cursor.getInt(cursor.getColumnIndex("total_count"))));
			holder.wrongCountView.setText(""+cursor.getInt(cursor.getColumnIndex("wrong_count")));
			holder.correctCountView.setText(""+cursor.getInt(cursor.getColumnIndex("correct_count")));
			// Levels are stored from 1, so level 1 shows the first entry of
			// pref_quiz_level_entries; a level of 0 or one above the array size would throw.
			holder.levelView.setText(String.format(getString(R.string.score_level), quizLevels[quizLevel - 1]));
			holder.typeView.setText(cursor.getString(cursor.getColumnIndex("type")));
			holder.dateView.setText(cursor.getString(cursor.getColumnIndex("created_date")));
	
			holder.progressPie.setText(correctPercentage + "%");
			holder.updateProgress(correctPercentage);
			// Below 50 uses the fail color and 50 or more the success color, so 49 gets the fail
			// color and 50 the success color.
			holder.progressPie.setProgressColor(ContextCompat.getColor(QuizScoreActivity.this, correctPercentage < 50 ? R.color.score_pie_fail_color : R.color.score_pie_success_color));
			
			if(showDelete)
				holder.deleteButton.setVisibility(View.VISIBLE);
			else
				holder.deleteButton.setVisibility(View.GONE);
		}
	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Inflated without a parent, so the layout parameters on the row's root are not
			// applied against the list.
			View view = LayoutInflater.from(context).inflate(R.layout.view_score, null, false);
	
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
	
			return view;
		}
		
		public void toggleDeleteMode()
		{
			showDelete = !showDelete;
			// Rebinds the visible rows so their delete buttons show or hide at once.
			notifyDataSetChanged();
		}
	
		class ViewHolder
		{
			public ProgressPieView progressPie;
			public TextView correctCountView;
			public TextView wrongCountView;
			public TextView totalCountView;
			public TextView typeView;
			public TextView levelView;
			public TextView dateView;

			public View deleteButton;
			public Integer scoreId;
	
			public ViewHolder(View v)
			{
				progressPie = (ProgressPieView) v.findViewById(R.id.ppvScore);
				
				correctCountView = (TextView) v.findViewById(R.id.tvCorrectCount);
				wrongCountView = (TextView) v.findViewById(R.id.tvWrongCount);
				totalCountView = (TextView) v.findViewById(R.id.tvTotalCount);
				typeView = (TextView) v.findViewById(R.id.tvQuizType);
				levelView = (TextView) v.findViewById(R.id.tvLevel);
				dateView = (TextView) v.findViewById(R.id.tvDate);
				
				deleteButton = v.findViewById(R.id.deleteLayout);
				deleteButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Removes the score with the id last bound to this row through the
						// provider's per-score URI.
						getContentResolver().delete(QuizProvider.getQuizScoreUri(scoreId), null, null);						
					}
				});
			}
	
			public void updateProgress(int percentage)
			{
				// Sets the final value, then animates the fill up to the same percentage.
				progressPie.setProgress(percentage);
				progressPie.animateProgressFill(percentage);
			}
		}
	}
}
