/*
 * Quiz score header that inflates view_quiz_header into itself and keeps right, wrong and
 * current-question counters next to the text views showing them. Recording an answer plays a sound
 * through the SoundPlayer instance, increments one counter, rewrites both count texts and animates
 * the changed one. The setters only change fields; the texts catch up on the next record call or
 * reset.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.utils.SoundPlayer;

public class QuizHeader extends LinearLayout {
    public QuizHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public QuizHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    TextView rightCountView;
    TextView wrongCountView;
    TextView questionCountView;
    /**
     * Field initialisers run before init, so counters start at zero; the setters overwrite them
     * without touching the views.
     */
    int rightCount = 0, wrongCount = 0, currentQuestion = 0;
    SoundPlayer soundPlayer;

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_quiz_header,this);
        rightCountView = (TextView) findViewById(R.id.tvRightCount);
        wrongCountView = (TextView) findViewById(R.id.tvWrongCount);
        questionCountView = (TextView) findViewById(R.id.tvQuestionCount);
        soundPlayer = SoundPlayer.getInstance(getContext());
    }

    public void recordRightAnswer() {
        soundPlayer.playSound("sound_correct_answer.mp3");
        // Pre-increment shows the new count. Example: after setRightQuestion(3) this shows 4, and
        // the wrong text shows the stored wrong count.
        rightCountView.setText(String.valueOf(++rightCount));
        wrongCountView.setText(String.valueOf(wrongCount));
        rightCountView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_to_down));
    }

    public void recordWrongAnswer() {
        soundPlayer.playSound("sound_wrong_answer.mp3");
        wrongCountView.setText(String.valueOf(++wrongCount));
        rightCountView.setText(String.valueOf(rightCount));
        wrongCountView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_to_down));
    }

    /**
     * Clears all three counters but refreshes only the right and wrong texts; the question text
     * keeps its last value until setQuestionCountTextView.
     */
    public void reset() {
        wrongCount = 0;
        rightCount = 0;
        currentQuestion = 0;
        rightCountView.setText(String.valueOf(rightCount));
        wrongCountView.setText(String.valueOf(wrongCount));
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public int getRightQuestion() {
        return rightCount;
    }

    public int getWrongQuestion() {
        return wrongCount;
    }

    /**
     * Stored only; the shown question text is set separately through setQuestionCountTextView.
     */
    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public void setQuestionCountTextView(String text) {
        questionCountView.setText(text);
        questionCountView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_to_down));
    }

    public void setRightQuestion(int rightQuestion) {
        this.rightCount = rightQuestion;
    }

    public void setWrongQuestion(int wrongQuestion) {
        this.wrongCount = wrongQuestion;
    }
}
