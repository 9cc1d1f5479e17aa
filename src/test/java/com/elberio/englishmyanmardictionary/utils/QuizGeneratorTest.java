/*
 * Tests QuizGenerator's two jobs. createPuzzle hides letters of a word in one of three modes and
 * offers letter choices. fillChoices builds five choices, with the answer at a recorded index.
 * Random results are checked over many rounds for properties rather than exact values, and calls
 * that might not return are run through within() under a timeout.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.preference.PreferenceManager;

import com.elberio.englishmyanmardictionary.AppTestBase;
import com.elberio.englishmyanmardictionary.model.SearchQuery;
import com.elberio.englishmyanmardictionary.model.WordEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuizGeneratorTest extends AppTestBase {

    /**
     * Returns the word's upper-case letters sorted, keeping repeats, so lists can be compared as
     * multisets.
     */
    private static List<String> letters(String word) {
        List<String> letters = new ArrayList<>();
        for (char c : word.toUpperCase().toCharArray()) {
            letters.add(String.valueOf(c));
        }
        Collections.sort(letters);
        return letters;
    }

    /** Runs the call on its own thread, so one that never returns fails the test. */
    private static <T> T within(Callable<T> call) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            // get times out after 10 seconds, and shutdownNow then interrupts the worker so a
            // stuck call does not outlive the test.
            return thread.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            thread.shutdownNow();
        }
    }

    @Test
    public void puzzlesHideLettersPerModeAndOfferThem() throws Exception {
        QuizGenerator generator = new QuizGenerator();
        String word = "teacher";
        for (int round = 0; round < 50; round++) {
            // Mode 1 swaps one letter for '_', for example "te_cher", and offers five distinct
            // upper-case choices that include the hidden "A".
            WordEntry one = generator.createPuzzle(new WordEntry(word, "", 1));
            int gap = one.getNote().indexOf('_');
            assertEquals(word.substring(0, gap) + "_" + word.substring(gap + 1), one.getNote());
            assertEquals(one.getNote(), one.getTranslation());
            assertEquals(5, one.getSynonyms().size());
            assertEquals(5, new HashSet<>(one.getSynonyms()).size());
            assertTrue(one.getSynonyms().contains(word.substring(gap, gap + 1).toUpperCase()));

            // Mode 2 keeps two letters in place and shows '-' elsewhere. For "teacher" that hides
            // 5 letters, and the 9 choices are those 5, repeats included, plus 4 distinct letters
            // absent from them.
            WordEntry two = generator.createPuzzle(new WordEntry(word, "", 2));
            StringBuilder hidden = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                char c = two.getNote().charAt(i);
                assertTrue(c == '-' || c == word.charAt(i));
                hidden.append(c == '-' ? String.valueOf(word.charAt(i)) : "");
            }
            assertEquals(word.length() - 2, hidden.length());
            List<String> extra = new ArrayList<>(two.getSynonyms());
            for (String letter : letters(hidden.toString())) {
                assertTrue(extra.remove(letter));
            }
            assertEquals(4, extra.size());
            assertEquals(4, new HashSet<>(extra).size());
            for (String letter : extra) {
                assertFalse(hidden.toString().toUpperCase().contains(letter));
            }

            // Mode 3 hides all seven letters, and the choices are exactly the word's letters.
            WordEntry three = generator.createPuzzle(new WordEntry(word, "", 3));
            assertEquals("-------", three.getNote());
            List<String> offered = new ArrayList<>(three.getSynonyms());
            Collections.sort(offered);
            assertEquals(letters(word), offered);
        }
        // a one-letter word keeps its letter in the two-position mode
        WordEntry one = within(() -> generator.createPuzzle(new WordEntry("a", "", 2)));
        assertEquals("a", one.getNote());
        // With nothing hidden, only the four extra letters are offered.
        assertEquals(4, one.getSynonyms().size());
    }

    @Test
    public void choicesComeFromTheLevelWithTheAnswerAtItsIndex() throws Exception {
        // commit() writes at once, so the generator created next reads level 3.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("QuizLevel", "3").commit();
        QuizGenerator generator = new QuizGenerator();
        for (int round = 0; round < 10; round++) {
            // By word, the four distractors are distinct and longer than 10 characters, which
            // matches level 3's words of 11 or more letters.
            SearchQuery byWord = generator.fillChoices(RuntimeEnvironment.getApplication(), new SearchQuery("teacher", "ဆရာ", 1));
            List<String> choices = byWord.getEntries();
            assertEquals(5, choices.size());
            assertEquals("teacher", choices.get(byWord.getAnswerIndex()));
            choices.remove(byWord.getAnswerIndex());
            assertEquals(4, new HashSet<>(choices).size());
            for (String choice : choices) {
                assertTrue(choice, choice.length() > 10);
            }
            // By meaning, the translation is the answer that must sit at the recorded index.
            SearchQuery byMeaning = generator.fillChoices(RuntimeEnvironment.getApplication(), new SearchQuery("teacher", "ဆရာ", 2));
            assertEquals(5, byMeaning.getEntries().size());
            assertEquals("ဆရာ", byMeaning.getEntries().get(byMeaning.getAnswerIndex()));
        }
        // the answer may also come last, after every fetched choice
        QuizGenerator drawingTheTop = new QuizGenerator() {
            @Override
            int randomIndex(int max) {
                return max;
            }
        };
        SearchQuery last = within(() -> drawingTheTop.fillChoices(RuntimeEnvironment.getApplication(), new SearchQuery("teacher", "ဆရာ", 1)));
        assertEquals(4, last.getAnswerIndex());
        assertEquals("teacher", last.getEntries().get(4));
    }
}
