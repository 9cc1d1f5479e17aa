/*
 * Flow of letter buttons for a quiz: setAnswerLetterList replaces all children with one 50 dp
 * EngButton per string, laid out by FlowLayout in wrapping rows, and reports taps to an
 * OnAnswerClickListener with the tapped button and its letter. disableAll turns off every child.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.elberio.englishmyanmardictionary.R;

import java.util.List;

public class QuizLetterListView extends FlowLayout {

    public QuizLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuizLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    public void disableAll() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Converts dp to pixels with the display density, cutting off the fraction. Example: density
     * 2.0 makes 50 dp into 100 px.
     */
    int toPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setAnswerLetterList(List<String> letterList) {
        // A null list leaves the current buttons in place; an empty list removes them all.
        if (letterList == null) {
            return;
        }

        removeAllViews();
        int letterWidth = toPx(50);
        int margin = toPx(5);
        // One params object is shared by every button; its gravity stays -1, so each button sits
        // at its row top.
        LayoutParams params = new LayoutParams(letterWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin,margin,margin,margin);
        for (final String letter : letterList) {
            EngButton button = new EngButton(getContext(), null);
            button.setTextSize(25);
            button.setBackgroundResource(R.drawable.button_bg);
            button.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setText(letter);
            addView(button);
            button.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip));
            // The listener is captured as each button is made, so it must be set before this call;
            // a later listener change does not reach existing buttons.
            if (letterListener != null) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        letterListener.onLetterClick((Button) v, letter);
                    }
                });
            }
        }
    }

    OnAnswerClickListener letterListener;
    public void setOnClickAnswerButtonListener(OnAnswerClickListener listener) {
        letterListener = listener;
    }

    public interface OnAnswerClickListener {
        void onLetterClick(Button button, String letter);
    }
}
