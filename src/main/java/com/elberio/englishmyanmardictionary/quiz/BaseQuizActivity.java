/*
 * Shared base for quiz screens: it loads the quiz rows for the stored quiz level through a cursor
 * loader and keeps the cursor for the subclass's updateUi to render. It also requires a second
 * back press to exit, and pauses, resumes and destroys the banner ad along with the activity.
 */
package com.elberio.englishmyanmardictionary.quiz;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdView;
import com.elberio.englishmyanmardictionary.BaseFragmentActivity;
import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.provider.QuizProvider;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

public abstract class BaseQuizActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Owned by the loader: replaced on each finished load, then closed and cleared on reset.
	 */
	Cursor cursor = null;
	int currentIndex = 0;
	
	/**
	 * Set by the first back press and cleared 2000 ms later, so only a second press inside that
	 * window leaves the screen.
	 */
	boolean backPressedOnce;
	
	protected void setTextColorFromRes(TextView tv, int colorRes)
	{
		int color = ContextCompat.getColor(this, colorRes);
		tv.setTextColor(color);		
	}

	
	/**
	 * Lowercases the whole text, then uppercases the first character, so "hELLO" becomes "Hello";
	 * an empty string throws because index 0 does not exist.
	 */
	protected String capitalizeFirst(String text)
	{
		StringBuilder builder = new StringBuilder(text.toLowerCase());
		builder.setCharAt(0, String.valueOf(builder.charAt(0)).toUpperCase().charAt(0));
		return builder.toString();
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		cursor = data;
		updateUi();
	}
	
	/**
	 * The layout must contain backLayout and adViewContainer, since both are looked up and used
	 * without a null check.
	 */
	public void setupLayout(int layoutRes, String screenNameTrack)
	{
		setContentView(layoutRes);
		
		onScreenName(screenNameTrack);
		
		findViewById(R.id.backLayout).setOnClickListener(this);
		
		adView = AppUtils.addAdaptiveBanner(this, (LinearLayout) findViewById(R.id.adViewContainer));
	}
	
	protected abstract void updateUi();

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		switch (id)
		{
			// Loader id 200 is the only one handled; any other id yields null.
			case 200:
				return new CursorLoader(this, QuizProvider.getQuizUri(AppPreferences.getInstance(this).getQuizLevel()), null, null, null, null);

			default:
				break;
		}
		
		return null;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		
		cursor = null;
	}

	AdView adView;
	
	@Override
	public void onBackPressed()
	{
		AppUtils.dismissToast();
		
    	        if(backPressedOnce)
		{
    			super.onBackPressed();
    	        }
    	        else
		{
    	            backPressedOnce = true;
    	            AppUtils.showToast(R.string.msg_back_again_exit);
    	            
    	            new Handler().postDelayed(new Runnable() {                
    	                @Override
					public void run() {
    	                	backPressedOnce = false;
    	                }
    	            }, 2000);
    	        }
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.backLayout)
		{
			finish();
		}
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
		// The ad is paused before the activity pauses, and in onResume it is resumed only after
		// the activity has resumed.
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

}
