/*
 * Shows a random sample word from a string array in two text views, the second formatting it into
 * a help sentence, and reports the Help screen name on resume.
 */
package com.elberio.englishmyanmardictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Random;

@SuppressLint("NewApi")
public class HelpFragment extends Fragment {
	
	public static Fragment newInstance() {
		return new HelpFragment();
	}

	private MainActivity activity = null;
	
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
		View view = inflater.inflate(R.layout.fragment_help,container, false);
		
		//Get Random Help Word
		String [] wordList = requireContext().getResources().getStringArray(R.array.sample_word_list);
		// nextInt(length) yields an index from 0 to length-1, so a new word is picked each time
		// the view is created; an empty array would make nextInt throw.
		String word = wordList[new Random().nextInt(wordList.length)];
		//Set Sample Word
		((TextView)view.findViewById(R.id.txtSampleText)).setText(word);
		//Set Test Sample Word
		((TextView)view.findViewById(R.id.txtTestSample)).setText(String.format(getString(R.string.help_test_sample),word));
		

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(activity!=null)
			activity.onScreenName("Help");
	}
	
	
	
}
