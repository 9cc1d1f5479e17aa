/*
 * Runs a spelling quiz over cursor rows loaded by loader 200. updateUi turns the row at
 * currentIndex into a WordEntry puzzle, shows its note as the word text and offers letter buttons
 * built from the entry's synonyms. Each letter tap is routed by quizType to submitTypedAnswer,
 * fillLetter or checkFillAnswer. Each of these edits the note and calls showResult once an answer
 * is complete or the attempts run out. showResult scores the answer through the header and shows
 * the footer, whose Next button advances currentIndex and calls updateUi again; past
 * totalQuestions the result view takes over.
 */
package com.elberio.englishmyanmardictionary.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.model.WordEntry;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.utils.QuizGenerator;
import com.elberio.englishmyanmardictionary.utils.SoundPlayer;
import com.elberio.englishmyanmardictionary.view.MMUniTextView;
import com.elberio.englishmyanmardictionary.view.QuizFooter;
import com.elberio.englishmyanmardictionary.view.QuizHeader;
import com.elberio.englishmyanmardictionary.view.QuizLetterListView;
import com.elberio.englishmyanmardictionary.view.QuizResultView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class SpellingActivity extends BaseQuizActivity {

    /**
     * Taken from the "EQT" extra (default 1) or from restored state; 1, 2 and 3 select how a
     * letter tap is handled, and 3 also hides the meaning until the question ends.
     */
    int quizType;

    /**
     * updateUi resets it to 3 for every question, and only checkFillAnswer decrements it, so the
     * limit applies to quiz type 3 alone.
     */
    int attemptsLeft = 3; // wrong letters allowed before the answer is shown

    String title;

    /**
     * Read from AppPreferences in onCreate; updateUi shows the result view once currentIndex
     * reaches it.
     */
    int totalQuestions;

    /**
     * Null until the first question is built and replaced for each later one; its note holds the
     * player's progress while its word holds the solution.
     */
    WordEntry currentWord = null;

    TextView wordText;

    MMUniTextView meaningText;

    QuizResultView resultView;

    QuizFooter footer;

    TextView correctAnswerTitle;

    QuizLetterListView letterList;

    QuizHeader header;

    /**
     * Each new entry is handed to createPuzzle before its note and letter list are read.
     */
    QuizGenerator quizGenerator = new QuizGenerator();

    /**
     * Shows question currentIndex+1, or the final score when that exceeds totalQuestions. With 10
     * questions, index 9 is the last question and index 10 shows the result. The attempts, the
     * enabled word view and the hidden answer title are reset before the row is read.
     */
    @Override
    protected void updateUi() {
        // The footer's Next button stays hidden until showResult has scored this question.
        footer.hide();

        if (currentIndex + 1 > totalQuestions) {
            resultView.showResult(header.getRightQuestion(), totalQuestions, title);
        } else {
            attemptsLeft = 3;
            wordText.setEnabled(true);
            correctAnswerTitle.setVisibility(View.GONE);
            // moveToPosition fails when the cursor has fewer rows than the index, which sends
            // control to the reload below.
            if (cursor != null && cursor.moveToPosition(currentIndex)) {
                currentWord = new WordEntry(cursor.getString(cursor.getColumnIndex("word")),
                        cursor.getString(cursor.getColumnIndex("definition")), quizType);
                // createPuzzle runs before any getNote or getSynonyms call, since the displayed
                // word and the letter buttons are read from the entry afterwards.
                quizGenerator.createPuzzle(currentWord);
                // A null or empty note leaves the previous text in place, and the letter click
                // handler also ignores taps in that case.
                if (currentWord.getNote() != null && !currentWord.getNote().isEmpty()) {
                    wordText.setText(capitalizeFirst(currentWord.getNote()));
                }
                if (currentWord.getDefinition() != null) {
                    meaningText.setMMText(currentWord.getDefinition());
                }
                // checkFillAnswer makes the meaning visible again when a type 3 question ends, and
                // the next updateUi hides it again.
                if (quizType == 3) {
                    meaningText.setVisibility(View.GONE);
                }
                letterList.setAnswerLetterList(currentWord.getSynonyms());
                // The current number is set before the count text is formatted because the format
                // reads it back through getCurrentQuestion, giving for example 3 and 10.
                header.setCurrentQuestion(currentIndex + 1);
                header.setQuestionCountTextView(String.format(getString(R.string.title_total_question_count), header.getCurrentQuestion(), totalQuestions));
                // The row's _id and its favourite flag, where 1 means favourite, let the footer
                // show whether this word is a favourite.
                footer.setFavorite(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("favourite")) == 1);
            } else {
                // the cursor can't supply this question, so reload the quiz words
                getSupportLoaderManager().restartLoader(200, null, this);
            }
        }
    }

    /**
     * Quiz type 3: the tapped letter must match, ignoring case, the solution letter at the first
     * '-' in the note. With note "c-t" and word "cat", tapping "A" matches word.charAt(1) and the
     * note becomes "cAt". With no '-' left, showResult accepts it because its comparison ignores
     * case. A mismatch flashes the word text and costs one attempt.
     */
    void checkFillAnswer(View view, String letter) {
        StringBuilder answerBuilder = new StringBuilder(currentWord.getNote());

        // The blank's position in the note is used directly as a position in the word, so the note
        // and the word must line up character by character.
        int index = answerBuilder.indexOf("-");

        if (index > -1) {
            char letterAtIndex = currentWord.getWord().charAt(index);
            if (String.valueOf(letterAtIndex).equalsIgnoreCase(letter)) {
                answerBuilder.setCharAt(index, letter.charAt(0));
                // The used button animates out and is removed, so each letter button can be used
                // only once.
                view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
                letterList.removeView(view);
                currentWord.setNote(answerBuilder.toString());
                wordText.setText(capitalizeFirst(currentWord.getNote()));
            } else {
                // The text colour runs between these two ARGB values four times, one run plus
                // three reversed repeats. It ends back on colorFrom, and then the listener sets it
                // to black.
                int colorFrom = 0xFFFF8080;
                int colorTo = getResources().getColor(R.color.wrong_attempt_color);
                ObjectAnimator textColorAnimator = ObjectAnimator.ofInt(wordText, "textColor", colorFrom, colorTo);
                textColorAnimator.setEvaluator(new ArgbEvaluator());
                textColorAnimator.setRepeatCount(3);
                textColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                textColorAnimator.start();

                textColorAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setTextColorFromRes(wordText, android.R.color.black);
                    }
                });

                // The third miss disables the word view, reveals the meaning and has showResult
                // judge the note with its blanks still in place. Earlier misses only play a sound
                // and show the remaining count.
                attemptsLeft--;
                if (attemptsLeft == 0) {
                    wordText.setEnabled(false);
                    meaningText.setVisibility(View.VISIBLE);
                    showResult(currentWord.getNote());
                } else {
                    SoundPlayer.getInstance(this).playSound("sound_wrong_attempt.ogg");
                    AppUtils.showToastMessage(String.format(getString(R.string.msg_complete_word_attempt_count),
                            attemptsLeft));
                }
            }
        }

        // Runs after either branch. A correct final letter leaves no '-' and ends the question
        // here. A question that ran out of attempts still has a '-', so it is not scored twice. A
        // note with no '-' at all is judged at once.
        if (!currentWord.getNote().contains("-")) {
            wordText.setEnabled(false);
            meaningText.setVisibility(View.VISIBLE);
            showResult(currentWord.getNote());
        }
    }

    /**
     * Quiz type 1: the tapped string is lowercased and put in place of every '_' in the note, then
     * judged immediately, so one tap ends the question. For example, note "c_t" and a tap on "A"
     * give "cat".
     */
    void submitTypedAnswer(String answer) {
        wordText.setEnabled(false);
        String userAnswer = currentWord.getNote().replace("_", answer.toLowerCase());
        wordText.setText(capitalizeFirst(userAnswer));
        showResult(userAnswer);
    }

    /**
     * Quiz type 2: letters fill the first '-' in tap order with no check per letter. The answer is
     * judged only when every blank is filled, so a wrong order shows up only at the end.
     */
    void fillLetter(View view, String letter) {
        StringBuilder answer = new StringBuilder(currentWord.getNote());

        int index = answer.indexOf("-");
        if (index > -1) {
            answer.setCharAt(index, letter.charAt(0));
            view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
            letterList.removeView(view);
            currentWord.setNote(answer.toString());
            wordText.setText(capitalizeFirst(currentWord.getNote()));
        }

        if (!currentWord.getNote().contains("-")) {
            wordText.setEnabled(false);
            showResult(currentWord.getNote());
        }
    }


    /**
     * Letter buttons are disabled first so no further tap can change the note, and the comparison
     * ignores case. A right answer shows the footer at once. A wrong one records the miss and
     * after one second replaces the text with the correct word, showing the footer only then so
     * that Next cannot skip the reveal.
     */
    void showResult(String answer) {
        letterList.disableAll();
        if (answer.equalsIgnoreCase(currentWord.getWord())) {
            setTextColorFromRes(wordText, R.color.quiz_right_count_color);
            correctAnswerTitle.setVisibility(View.VISIBLE);
            correctAnswerTitle.setText(R.string.msg_correct_answer);
            correctAnswerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_answer, 0, 0, 0);
            header.recordRightAnswer();
            footer.show();
        } else {
            setTextColorFromRes(wordText, R.color.quiz_wrong_count_color);
            correctAnswerTitle.setVisibility(View.VISIBLE);
            correctAnswerTitle.setText(R.string.msg_wrong_answer);
            correctAnswerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_answer, 0, 0, 0);
            header.recordWrongAnswer();
            // The no-argument Handler binds to the calling thread's looper, here the UI thread, so
            // the delayed runnable may update views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    correctAnswerTitle.setText(R.string.title_correct_answer);
                    correctAnswerTitle.setAnimation(AnimationUtils.loadAnimation(SpellingActivity.this, R.anim.flip));
                    correctAnswerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    wordText.setText(capitalizeFirst(currentWord.getWord()));
                    wordText.setTextColor(ContextCompat.getColor(SpellingActivity.this, R.color.primary_color));
                    wordText.setAnimation(AnimationUtils.loadAnimation(SpellingActivity.this, R.anim.slide_in_up_to_down));
                    footer.show();
                }
            }, 1000L);
        }
    }

    /**
     * Runs when the word text is tapped. showResult disables that view and updateUi re-enables it,
     * so taps work only while a question is open. The note becomes the entry's translation and the
     * letter buttons are rebuilt from the synonyms.
     */
    void revealAnswer() {
        // Null before the first question has been built.
        if (currentWord == null) {
            return;
        }

        currentWord.setNote(currentWord.getTranslation());
        wordText.setText(capitalizeFirst(currentWord.getTranslation()));
        letterList.setAnswerLetterList(currentWord.getSynonyms());
    }

    /**
     * Restored state takes precedence over the launching intent, so the quiz keeps its type and
     * title after recreation; a missing extra falls back to type 1. All views and listeners are
     * bound before initLoader is called as the last step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_spelling_quiz, "Spelling Quiz");
        if (savedInstanceState != null) {
            quizType = savedInstanceState.getInt("EQT");
            title = savedInstanceState.getString("EQTITLE");
        } else {
            quizType = getIntent().getIntExtra("EQT", 1);
            title = getIntent().getStringExtra("EQTITLE");
        }

        onScreenName(title);

        ((TextView) findViewById(R.id.txtTitle)).setText(title);

        totalQuestions = AppPreferences.getInstance(this).getQuizQuestionCount();

        correctAnswerTitle = (TextView) findViewById(R.id.txtCorrectAnsTitle);
        wordText = (TextView) findViewById(R.id.txtWord);
        meaningText = (MMUniTextView) findViewById(R.id.txtMeaning);
        // Placeholder text until a question's meaning replaces it.
        meaningText.setMMTextSync(getString(R.string.msg_loading_mm_unicode));
        footer = (QuizFooter) findViewById(R.id.quizFooterView);
        header = (QuizHeader) findViewById(R.id.quizHeaderView);

        resultView = (QuizResultView) findViewById(R.id.resultView);

        letterList = (QuizLetterListView) findViewById(R.id.answerLettersList);
        // Each tap goes to the handler for the current quiz type. Taps are dropped while the note
        // is null or empty, and a type other than 1, 2 or 3 ignores them.
        letterList.setOnClickAnswerButtonListener(new QuizLetterListView.OnAnswerClickListener() {
            @Override
            public void onLetterClick(Button answer, String letter) {
                if (currentWord.getNote() == null || currentWord.getNote().isEmpty()) {
                    return;
                }
                switch (quizType) {
                    case 1:
                        submitTypedAnswer(letter);
                        break;
                    case 2:
                        fillLetter(answer, letter);
                        break;
                    case 3:
                        checkFillAnswer(answer, letter);
                        break;
                }
            }
        });
        // Score and Exit both close this screen, and Score then opens QuizScoreActivity. Restart
        // clears the header tally, returns to index 0 and restarts loader 200 so the quiz words
        // are reloaded.
        resultView.setListener(new QuizResultView.QuizResultListener() {
            @Override
            public void onScoreClicked() {
                finish();
                startActivity(new Intent(SpellingActivity.this, QuizScoreActivity.class));
            }

            @Override
            public void onExitClicked() {
                finish();
            }

            @Override
            public void onRestartClicked() {
                header.reset();
                currentIndex = 0;
                getSupportLoaderManager().restartLoader(200, null, SpellingActivity.this);
            }
        });

        wordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revealAnswer();
            }
        });

        footer.setClickFooterButtonListener(new QuizFooter.OnFooterButtonListener() {
            @Override
            public void onNextClicked() {
                // showResult left the word coloured for right or wrong, so the colour is reset
                // before the next question is drawn.
                setTextColorFromRes(wordText, android.R.color.black);
                currentIndex++;
                updateUi();
            }

            @Override
            public void onSpeakClicked() {
                // Speaks the solution word, not the masked note.
                speak(currentWord.getWord());
            }
        });
        getSupportLoaderManager().initLoader(200, null, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EQT", quizType);
        outState.putString("EQTITLE", title);
    }
}
