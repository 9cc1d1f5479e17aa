/*
 * Runs a multiple-choice quiz over cursor rows loaded by loader 200. updateUi turns the row at
 * currentIndex into a SearchQuery, lets QuizGenerator fill its choices, shows the headword in a
 * list header and feeds the choices to AnswerAdapter. A tap on a choice disables the adapter,
 * scores the pick against the question's answer index through the header, colours the rows and
 * shows the footer. The footer's Next button advances currentIndex and calls updateUi. Once
 * currentIndex passes totalQuestions, the result view offers score, exit or restart.
 */
package com.elberio.englishmyanmardictionary.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.model.SearchQuery;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.QuizGenerator;
import com.elberio.englishmyanmardictionary.view.MMUniTextView;
import com.elberio.englishmyanmardictionary.view.QuizFooter;
import com.elberio.englishmyanmardictionary.view.QuizHeader;
import com.elberio.englishmyanmardictionary.view.QuizResultView;

import java.util.List;

public class VocabularyActivity extends BaseQuizActivity {

    /**
     * layoutResId is the answer row layout that onCreate picks from quizType and hands to the
     * adapter.
     */
    int quizType, totalQuestions, layoutResId;

    MMUniTextView meaningText;

    String title;

    QuizHeader header;

    QuizResultView resultView;

    QuizFooter footer;

    ListView listView;

    /**
     * Created for the first question and reused afterwards, so later questions only swap its
     * items.
     */
    AnswerAdapter adapter;

    /**
     * Null until the first row is read; it holds the choices and the index of the right one.
     */
    SearchQuery currentQuestion = null;

    QuizGenerator quizGenerator = new QuizGenerator();

    /**
     * Shows question currentIndex+1, or the score once that passes totalQuestions; with 10
     * questions, index 10 shows the result.
     */
    @Override
    protected void updateUi() {
        footer.hide();

        if (currentIndex + 1 > totalQuestions) {
            resultView.showResult(header.getRightQuestion(), totalQuestions, title);
        } else {
            if (cursor != null && cursor.moveToPosition(currentIndex)) {
                currentQuestion = new SearchQuery(cursor.getString(cursor.getColumnIndex("word")),
                        cursor.getString(cursor.getColumnIndex("definition")), quizType);
                // fillChoices runs before getHeadword and getEntries are read, since the question
                // text and the choice list come from the prepared question.
                quizGenerator.fillChoices(this, currentQuestion);
                meaningText.setMMText(capitalizeFirst(currentQuestion.getHeadword()));
                if (adapter == null) {
                    adapter = new AnswerAdapter(this, currentQuestion.getEntries(), layoutResId);
                    listView.setAdapter(adapter);
                } else {
                    // Taps are re-enabled and the new choices swapped in before the marks are
                    // cleared. clearSelection is the call that notifies the list, so it must come
                    // after setItems for the new choices to be drawn.
                    adapter.setAnswersEnabled(true);
                    adapter.setItems(currentQuestion.getEntries());
                    adapter.clearSelection();
                }
                // The current number is set before formatting because the count text reads it back
                // through getCurrentQuestion.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_vocabulary, "Vocabulary Quiz");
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

        header = (QuizHeader) findViewById(R.id.quizHeaderView);
        footer = (QuizFooter) findViewById(R.id.quizFooterView);

        resultView = (QuizResultView) findViewById(R.id.resultView);

        listView = (ListView) findViewById(R.id.lvAnswerList);
        listView.setEmptyView(findViewById(R.id.tvEmpty));
        // The question text sits in a list header that cannot be selected, so it scrolls with the
        // answers and moves every answer one list position down.
        View headerView = getLayoutInflater().inflate(R.layout.view_vocabulary, null);
        meaningText = (MMUniTextView) headerView.findViewById(R.id.txtQuestion);
        listView.addHeaderView(headerView, null, false);

        // Type 1 uses the vocabulary row layout with 18sp question text; every other type uses the
        // word-meaning row layout with 28sp text.
        if (quizType == 1) {
            layoutResId = R.layout.view_vocabulary_answer;
            meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            layoutResId = R.layout.view_word_meaning_answer;
            meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps after an answer are ignored because the adapter stays disabled until
                // updateUi re-enables it. A tap on the first answer row arrives as position 1 and
                // becomes adapter position 0 before the comparison.
                if (!adapter.isEnabled()) return;

                // the list header takes position 0
                position = position - 1;

                // Disabled before marking, so the redraw triggered by the mark shows the other
                // rows in the disabled style and a second tap is ignored.
                adapter.setAnswersEnabled(false);

                // A wrong pick marks both rows.
                if (position == currentQuestion.getAnswerIndex()) {
                    header.recordRightAnswer();
                    adapter.markCorrect(position);
                } else {
                    header.recordWrongAnswer();
                    adapter.markWrong(currentQuestion.getAnswerIndex(), position);
                }

                footer.show();
            }
        });

        // Score and Exit both close this screen, and Score then opens QuizScoreActivity. Restart
        // clears the header tally, returns to index 0 and restarts loader 200 so the quiz words
        // are reloaded.
        resultView.setListener(new QuizResultView.QuizResultListener() {
            @Override
            public void onScoreClicked() {
                finish();
                startActivity(new Intent(VocabularyActivity.this, QuizScoreActivity.class));
            }

            @Override
            public void onExitClicked() {
                finish();
            }

            @Override
            public void onRestartClicked() {
                header.reset();
                currentIndex = 0;
                getSupportLoaderManager().restartLoader(200, null, VocabularyActivity.this);
            }
        });

        footer.setClickFooterButtonListener(new QuizFooter.OnFooterButtonListener() {
            @Override
            public void onNextClicked() {
                // updateUi decides whether the new index is another question or the result.
                currentIndex++;
                updateUi();
            }

            @Override
            public void onSpeakClicked() {
                // Speaks the question's getText value rather than the headword shown in the
                // header.
                speak(currentQuestion.getText());
            }
        });

        getSupportLoaderManager().initLoader(200, null, this);
    }

    /**
     * The base ArrayAdapter is built without data. This adapter keeps its own list and overrides
     * getCount and getItem, so the list shows whatever setItems last stored. correctPosition and
     * wrongPosition use -1 to mean no mark.
     */
    class AnswerAdapter extends ArrayAdapter<String> {

        List<String> items;

        Context context;

        int layoutRes, correctPosition = -1, wrongPosition = -1;

        boolean enabled = true;

        public AnswerAdapter(Context context, List<String> items, int layoutRes) {
            super(context, layoutRes);
            this.items = items;
            this.context = context;
            this.layoutRes = layoutRes;
        }

        @Override
        public String getItem(int position) {
            // Returns null for the position just past the end; any other position gets the choice
            // with its first letter capitalised.
            return (position == items.size()) ? null : capitalizeFirst(items.get(position));
        }

        /**
         * This check takes no position and is separate from ArrayAdapter's isEnabled(int); the
         * click listener uses it to tell whether the question is still open.
         */
        public boolean isEnabled() {
            return enabled;
        }

        public void clearSelection() {
            correctPosition = -1;
            wrongPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Does not notify the list; updateUi follows it with clearSelection, which does.
         */
        public void setItems(List<String> items) {
            this.items = items;
        }

        public void setAnswersEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void markCorrect(int position) {
            correctPosition = position;
            wrongPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * The right answer and the picked row are coloured together, for example answer 2 and pick
         * 0 mark both rows; markCorrect clears any wrong mark.
         */
        public void markWrong(int correctPosition, int wrongPosition) {
            this.correctPosition = correctPosition;
            this.wrongPosition = wrongPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Rows are recycled, so every branch sets both background and icon, which keeps a reused
         * row from showing another row's mark. The wrong mark is checked first and wins over the
         * correct one. Unmarked rows take the enabled or disabled look from the adapter's flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutRes, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            holder.answerText.setMMText(getItem(position));
            if (wrongPosition != -1 && wrongPosition == position) {
                convertView.setBackgroundResource(R.drawable.quiz_button_wrong_bg);
                holder.icon.setImageResource(R.drawable.ic_answer_wrong);
            } else if (correctPosition != -1 && correctPosition == position) {
                convertView.setBackgroundResource(R.drawable.quiz_button_correct_bg);
                holder.icon.setImageResource(R.drawable.ic_answer);
            } else {
                convertView.setEnabled(enabled);
                convertView.setBackgroundResource((enabled) ? R.drawable.quiz_button_bg : R.drawable.quiz_button_disabled_bg);
                holder.icon.setImageResource(R.drawable.ic_answer);
            }
            return convertView;
        }

        /**
         * Stored in the row's tag on inflation so that recycled rows reuse the text and icon
         * lookups.
         */
        class ViewHolder {

            MMUniTextView answerText;

            ImageView icon;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.ivAnswerIcon);
                answerText = (MMUniTextView) view.findViewById(R.id.tvAnswer);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the type and title are stored here, under the same keys onCreate reads.
        super.onSaveInstanceState(outState);
        outState.putInt("EQT", quizType);
        outState.putString("EQTITLE", title);
    }
}
