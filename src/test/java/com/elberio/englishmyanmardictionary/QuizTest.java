/*
 * Drives the quiz screens under Robolectric and checks what they show and what they save through
 * QuizProvider's score URI. quizMenu sets two questions per quiz and opens the quiz menu, and
 * start taps a mode button and builds the activity from the intent MainActivity recorded. The
 * spelling and vocabulary tests answer the first question right and the second wrong, then check
 * the counters, the result view and the saved score rows. They find the right answer by reading
 * each quiz's private question field by reflection. The score test seeds two rows itself, checks
 * how they are drawn, then deletes both in edit mode.
 */
package com.elberio.englishmyanmardictionary;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.englishmyanmardictionary.model.SearchQuery;
import com.elberio.englishmyanmardictionary.model.WordEntry;
import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.provider.QuizProvider;
import com.elberio.englishmyanmardictionary.quiz.QuizScoreActivity;
import com.elberio.englishmyanmardictionary.quiz.SpellingActivity;
import com.elberio.englishmyanmardictionary.quiz.VocabularyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends AppTestBase {

    /**
     * The count is stored as the string "2", so every quiz started from this menu asks two
     * questions, and one right answer plus one wrong one scores 50.
     */
    private static MainActivity quizMenu() {
        // commit writes synchronously, so the setting is in place before startMain creates the
        // activity that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("QuizQuestionCount", "2").commit();
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_quiz);
        return main;
    }

    /**
     * Clicks the mode button, then builds and sets up the activity from the intent the main
     * activity's shadow recorded. It returns once the question counter has text, which is the sign
     * that the first question is loaded. The button must start an activity of the given type.
     */
    private static <T extends android.app.Activity> T start(MainActivity main, int button, Class<T> type) {
        main.findViewById(button).performClick();
        T quiz = Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) quiz.findViewById(R.id.tvQuestionCount)).length() > 0);
        return quiz;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A new cursor on each call, so a condition polled by waitFor sees rows written after the
     * previous call.
     */
    private static Cursor scores() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(QuizProvider.qscoUri, null, null, null, null);
    }

    /** Taps letters into the gaps: the word's own letter when right, another one when not. */
    private static void answer(SpellingActivity quiz, String word, boolean right) {
        // The loop fills one gap per pass and stops once the correct-answer title becomes visible,
        // so modes with several gaps get one tap per gap.
        ViewGroup letters = quiz.findViewById(R.id.answerLettersList);
        while (quiz.findViewById(R.id.txtCorrectAnsTitle).getVisibility() != View.VISIBLE) {
            String shown = text(quiz.getWindow().getDecorView(), R.id.txtWord);
            // Whichever gap mark is absent gives -1, so max returns the index of the mark that is
            // present. For "b_ok", indexOf('_') is 1 and indexOf('-') is -1, which gives 1. A gap
            // mark must be showing while the title is hidden.
            int gap = Math.max(shown.indexOf('_'), shown.indexOf('-'));
            // This tile is the fallback when no tile meets the test below.
            View pick = letters.getChildAt(0);
            for (int i = 0; i < letters.getChildCount(); i++) {
                TextView b = (TextView) letters.getChildAt(i);
                // The comparison with right picks a tile that matches the missing letter when
                // right is true and one that does not when it is false. The last such tile wins.
                // For "book" with gap 1, a wrong answer takes any tile other than "o" or "O".
                if (b.getText().toString().equalsIgnoreCase(word.substring(gap, gap + 1)) == right) {
                    pick = b;
                }
            }
            pick.performClick();
        }
    }

    /** The letters wrap inside the list's side padding, and the list keeps the exact width it is given. */
    private static void lettersWrapInsidePadding(ViewGroup letters) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) letters.getChildAt(0).getLayoutParams();
        // Take a tile of width 40 with margins of 4 and 4: tile is 48 and padding is 24. Five
        // tiles give a width of 5*48+24 = 264. The inner width, 264-48 = 216, holds four tiles
        // (192) but not five (240), so at least one tile must wrap.
        int tile = lp.width + lp.leftMargin + lp.rightMargin, padding = tile / 2;
        // the letters fit in one row of the whole width but not of the width inside the padding
        int width = letters.getChildCount() * tile + padding;
        letters.setPadding(padding, 0, padding, 0);
        // The height is left unspecified so the measured height can grow to hold the wrapped row,
        // which the bottom check below depends on.
        letters.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(width, letters.getMeasuredWidth());
        letters.layout(0, 0, width, letters.getMeasuredHeight());
        for (int i = 0; i < letters.getChildCount(); i++) {
            // The first tile's margins are used for every tile, so all tiles are taken to share
            // the same layout parameters.
            assertTrue(letters.getChildAt(i).getRight() + lp.rightMargin <= width - padding);
            assertTrue(letters.getChildAt(i).getBottom() + lp.bottomMargin <= letters.getMeasuredHeight());
        }
    }

    @Test
    public void spellingModesGradeLettersAndSaveScores() {
        MainActivity main = quizMenu();
        int[] buttons = {R.id.bnSpellingOneLetter, R.id.bnSpellingPartial, R.id.bnSpellingFull};
        SpellingActivity quiz = null;
        for (int button : buttons) {
            quiz = start(main, button, SpellingActivity.class);
            View root = quiz.getWindow().getDecorView();
            // The wrap check runs only for the one-letter mode, on the first question's tiles.
            if (button == R.id.bnSpellingOneLetter) {
                lettersWrapInsidePadding(quiz.findViewById(R.id.answerLettersList));
            }
            for (int q = 0; q < 2; q++) {
                // The word is read from the private currentWord field because the screen shows it
                // only with gaps.
                String word = ((WordEntry) ReflectionHelpers.getField(quiz, "currentWord")).getWord();
                answer(quiz, word, q == 0);
                // Lets the answer's reveal finish before the full word and the counters are read.
                idleFor(1000);
                assertTrue(word.equalsIgnoreCase(text(root, R.id.txtWord)));
                assertEquals("1", text(root, q == 0 ? R.id.tvRightCount : R.id.tvWrongCount));
                // The favourite and speak actions are checked once, on the first question of the
                // first mode.
                if (button == R.id.bnSpellingOneLetter && q == 0) {
                    quiz.findViewById(R.id.favLayout).performClick();
                    // Exactly one favourite row for the word means a single tap stored it once.
                    waitFor(() -> favourite(word) == 1);
                    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
                    // Fires the stored init listener with SUCCESS so the engine counts as ready
                    // before the speak tap.
                    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                    quiz.findViewById(R.id.speakLayout).performClick();
                    assertEquals(word, shadowOf(tts).getLastSpokenText());
                }
                quiz.findViewById(R.id.nextLayout).performClick();
            }
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.resultView).getVisibility());
            // One right of two is 50%, and that still reads as a pass.
            assertEquals("You passed the test!", text(root, R.id.tvTitle));
        }
        // One saved row per mode, so three rows after three quizzes.
        waitFor(() -> scores().getCount() == 3);
        Cursor c = scores();
        c.moveToFirst();
        // 1 right of 2 questions gives 1*100/2 = 50.
        assertEquals(50, c.getInt(c.getColumnIndex("score")));
        assertEquals(main.getString(R.string.title_complete_word), c.getString(c.getColumnIndex("type")));
        // The score button on the last quiz's result view finishes that quiz and opens the score
        // list.
        quiz.findViewById(R.id.bnScore).performClick();
        assertTrue(quiz.isFinishing());
        assertEquals(QuizScoreActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the favourite rows whose word equals the given one exactly, case included, so a
     * duplicate insert would return 2.
     */
    private static int favourite(String word) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.favWordsUri,
                new String[]{"word"}, null, null, null);
        int n = 0;
        while (c.moveToNext()) {
            n += word.equals(c.getString(0)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void vocabularyModesMarkPicksAndSaveScores() {
        MainActivity main = quizMenu();
        for (int button : new int[]{R.id.bnVocabulary, R.id.bnMeaning}) {
            VocabularyActivity quiz = start(main, button, VocabularyActivity.class);
            View root = quiz.getWindow().getDecorView();
            ListView list = quiz.findViewById(R.id.lvAnswerList);
            for (int q = 0; q < 2; q++) {
                SearchQuery question = ReflectionHelpers.getField(quiz, "currentQuestion");
                // The adapter holds six items (checked next), and its positions are the answer
                // index plus one, so the choices sit at positions 1 to 5.
                int right = question.getAnswerIndex() + 1;
                assertEquals(6, list.getAdapter().getCount());
                // right % 5 + 1 maps 1, 2, 3, 4, 5 to 2, 3, 4, 5, 1, so the wrong pick never
                // equals right. For example, right = 5 gives 1.
                int pick = q == 0 ? right : right % 5 + 1;
                list.performItemClick(list.getChildAt(pick), pick, pick);
                // A second tap on the right row follows every pick, and the counter must still
                // read "1", so only the first pick of a question is graded.
                list.performItemClick(list.getChildAt(right), right, right);
                assertEquals("1", text(root, q == 0 ? R.id.tvRightCount : R.id.tvWrongCount));
                assertEquals(View.VISIBLE, quiz.findViewById(R.id.quizFooterView).getVisibility());
                quiz.findViewById(R.id.nextLayout).performClick();
            }
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.resultView).getVisibility());
            assertEquals("You passed the test!", text(root, R.id.tvTitle));
        }
        // Two vocabulary modes, so two saved rows.
        waitFor(() -> scores().getCount() == 2);
    }

    @Test
    public void scoresListWithPieAndDelete() {
        ContentValues row = new ContentValues();
        row.put("correct_count", 3);
        row.put("wrong_count", 7);
        row.put("total_count", 10);
        row.put("score", 30);
        row.put("type", "Spelling");
        // Level 3 is the value shown below as "Level: Hard".
        row.put("level", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(QuizProvider.qscoUri, row);
        // The same ContentValues is reused with only the score changed, so the second row differs
        // from the first only in its score.
        row.put("score", 80);
        RuntimeEnvironment.getApplication().getContentResolver().insert(QuizProvider.qscoUri, row);
        MainActivity main = quizMenu();
        main.findViewById(R.id.bnScore).performClick();
        QuizScoreActivity screen = Robolectric.buildActivity(QuizScoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.lvScore);
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            View r = list.getChildAt(i);
            // The 80 row, inserted second, is listed first.
            String score = i == 0 ? "80%" : "30%";
            // The score view's private text and progress fields are read by reflection.
            assertEquals(score, ReflectionHelpers.getField(r.findViewById(R.id.ppvScore), "text"));
            assertEquals(i == 0 ? 80 : 30, (int) ReflectionHelpers.getField(r.findViewById(R.id.ppvScore), "progress"));
            assertEquals("Level: Hard", text(r, R.id.tvLevel));
            assertEquals("10 questions", text(r, R.id.tvTotalCount));
            // Delete buttons stay hidden until edit mode is switched on.
            assertEquals(View.GONE, r.findViewById(R.id.deleteLayout).getVisibility());
        }
        // This tap switches on edit mode, which shows the delete button on each row.
        screen.findViewById(R.id.rightLayout).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.deleteLayout).getVisibility());
        // Deletes the first row, the 80 one, which leaves only the 30 row in the list and in the
        // provider.
        list.getChildAt(0).findViewById(R.id.deleteLayout).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("30%", ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.ppvScore), "text"));
        Cursor c = scores();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(30, c.getInt(c.getColumnIndex("score")));
        // Deleting the last row leaves the list empty, and tvEmpty is expected to show.
        list.getChildAt(0).findViewById(R.id.deleteLayout).performClick();
        waitFor(() -> screen.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, scores().getCount());
    }
}
