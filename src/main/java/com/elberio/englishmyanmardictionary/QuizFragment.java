/*
 * A menu of six buttons, each launching a quiz screen. The three spelling buttons share
 * SpellingActivity and differ by an EQT value of 1 to 3. The vocabulary and meaning buttons share
 * VocabularyActivity with EQT 1 and 2, and the score button opens QuizScoreActivity with no
 * extras.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elberio.englishmyanmardictionary.quiz.QuizScoreActivity;
import com.elberio.englishmyanmardictionary.quiz.SpellingActivity;
import com.elberio.englishmyanmardictionary.quiz.VocabularyActivity;

public class QuizFragment extends Fragment implements View.OnClickListener{

	public static QuizFragment newInstance(){
		return new QuizFragment();
	}

	/**
	 * Listeners are attached here, after onCreateView has returned the inflated layout.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.bnSpellingOneLetter).setOnClickListener(this);
		view.findViewById(R.id.bnSpellingPartial).setOnClickListener(this);
		view.findViewById(R.id.bnSpellingFull).setOnClickListener(this);
		view.findViewById(R.id.bnVocabulary).setOnClickListener(this);
		view.findViewById(R.id.bnMeaning).setOnClickListener(this);
		view.findViewById(R.id.bnScore).setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_quiz, container, false);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;

		switch (view.getId()){
			case R.id.bnSpellingOneLetter:
				//Intent
				intent = new Intent(getActivity(),SpellingActivity.class);
				intent.putExtra("EQTITLE",getString(R.string.title_spelling));
				// EQT selects the mode inside the target activity, so the same number means
				// different modes in SpellingActivity and VocabularyActivity.
				intent.putExtra("EQT", 1);
				break;
			case R.id.bnSpellingPartial:
				//Intent
				intent = new Intent(getActivity(),SpellingActivity.class);
				intent.putExtra("EQTITLE",getString(R.string.title_spelling_quiz));
				intent.putExtra("EQT", 2);
				break;
			case R.id.bnSpellingFull:
				//Intent
				intent = new Intent(getActivity(),SpellingActivity.class);
				intent.putExtra("EQTITLE",getString(R.string.title_complete_word));
				intent.putExtra("EQT", 3);
				break;
			case R.id.bnVocabulary:
				//Intent
				intent = new Intent(getActivity(),VocabularyActivity.class);
				intent.putExtra("EQTITLE",getString(R.string.title_vocabulary));
				intent.putExtra("EQT", 1);
				break;
			case R.id.bnMeaning:
				//Intent
				intent = new Intent(getActivity(),VocabularyActivity.class);
				intent.putExtra("EQTITLE",getString(R.string.title_word_meaning));
				intent.putExtra("EQT", 2);
				break;
			case R.id.bnScore:
				//Intent
				intent = new Intent(getActivity(),QuizScoreActivity.class);
				break;
			default:
				// Unknown ids return early, so startActivity never receives a null intent.
				return;
		}

		startActivity(intent);
	}
}
