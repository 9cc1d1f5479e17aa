/*
 * Shows a quiz score as a pie with a verdict message and three buttons, and records each result
 * through the quiz content provider. A host sets a listener and then calls showResult. The first
 * call inflates the layout and wires the buttons, and later calls reuse the same child views. Each
 * call resets and animates the pie, flips the view in if it is not already on screen, and starts a
 * background thread that inserts one score row.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.provider.QuizProvider;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuizResultView extends LinearLayout {

    ProgressPieView scoreView;
    TextView titleView;
    Button restartButton, scoreButton, exitButton;
    QuizResultListener listener;
    /**
     * Percentage from the most recent showResult call, also written into the saved row.
     */
    int score = 0;

    public QuizResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuizResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void showResult(final int correct, final int total, final String type) {
        // titleView is null only before the first call, so it acts as the already-inflated flag;
        // inflating with this as root adds the layout's children to this view.
        if (titleView == null) {
            View v = View.inflate(getContext(), R.layout.view_quiz_result, this);
            scoreView = (ProgressPieView) v.findViewById(R.id.ppvScore);
            titleView = (TextView) v.findViewById(R.id.tvTitle);

            restartButton = (Button) v.findViewById(R.id.bnRestart);
            restartButton.setBackgroundResource(R.drawable.quiz_next_button_bg);

            scoreButton = (Button) v.findViewById(R.id.bnScore);
            scoreButton.setBackgroundResource(R.drawable.quiz_score_button_bg);

            exitButton = (Button) v.findViewById(R.id.bnExit);
            exitButton.setBackgroundResource(R.drawable.quiz_voice_button_bg);

            // Click handlers are attached only here, during the first inflation, so setListener
            // must be called before the first showResult or the buttons get no handlers.
            if (listener != null) {
                restartButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRestartClicked();
                        // Hiding with GONE makes isShown false, so the next showResult flips the
                        // view in again.
                        setVisibility(View.GONE);
                    }
                });

                exitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onExitClicked();
                    }
                });

                scoreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onScoreClicked();
                    }
                });
            }

        }
        // Reset to zero and the success colour first, since the view is reused and a previous
        // failing result would have left the fail colour in place.
        scoreView.setProgress(0);
        scoreView.setProgressColor(ContextCompat.getColor(getContext(), R.color.score_pie_success_color));

        // Float division, then truncation: 7 correct of 9 gives 77.7, stored as 77, which falls in
        // the pass band.
        int percent = (int) (((float) correct / total) * 100f);
        score = percent;
        String msg = "";
        if (percent >= 80) {
            msg = "Excellent!";
        } else if (percent >= 50 && percent < 80) {
            msg = "You passed the test!";
        } else {
            msg = "You failed the test!";
            // Only scores below 50 switch the pie to the fail colour.
            scoreView.setProgressColor(ContextCompat.getColor(getContext(), R.color.score_pie_fail_color));
        }
        titleView.setText(msg);
        scoreView.setText(score + "%");
        scoreView.animateProgressFill(score);

        // The animation is set only when becoming visible, so repeated calls while already showing
        // just refill the pie.
        if (!isShown()) {
            setVisibility(View.VISIBLE);
            setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip));
        }

        // The provider insert runs off the UI thread; correct, total and type are final so the
        // runnable can capture them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("correct_count", correct);
                values.put("wrong_count", total - correct);
                values.put("total_count", total);
                values.put("score", score);

                values.put("type", type);
                values.put("level", AppPreferences.getInstance(getContext()).getQuizLevel());
                // hh with a gives a 12-hour clock plus an AM/PM marker, formatted in the default
                // locale, so created_date is stored as a display string.
                String pattern = "dd-MM-yyyy hh:mm:ss a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());

                values.put("created_date", date);

                getContext().getContentResolver().insert(QuizProvider.qscoUri, values);
            }
        }).start();

    }

    public QuizResultListener getListener() {
        return listener;
    }

    public void setListener(QuizResultListener listener) {
        this.listener = listener;
    }

    public interface QuizResultListener {
        public void onExitClicked();

        public void onRestartClicked();

        public void onScoreClicked();
    }

}
