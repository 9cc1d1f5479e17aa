/*
 * Tests QuizProvider's per-level word query by inserting rows into naingdictionary, each tagged
 * with a marker phonetic, and reading them back through getQuizUri(level). The first part selects
 * only the tagged rows to check the length and character rules. The second part excludes them and
 * checks the sample data, where each level draws at most 50 words.
 */
package com.elberio.englishmyanmardictionary.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elberio.englishmyanmardictionary.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuizProviderTest extends AppTestBase {

    /**
     * The words are gathered into a TreeSet, so the result is sorted and free of duplicates
     * whatever order the provider returns.
     */
    private static List<String> words(int level, String selection, String... args) {
        TreeSet<String> words = new TreeSet<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(QuizProvider.getQuizUri(level), null, selection, args, null)) {
            while (c.moveToNext()) {
                words.add(c.getString(c.getColumnIndex("word")));
            }
        }
        return Arrays.asList(words.toArray(new String[0]));
    }

    @Test
    public void levelsTakeSingleWordsOfTheirLengths() {
        SQLiteDatabase db = DictionaryDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The candidates cover lengths 2 to 11 plus words containing a space, hyphen, dot, comma,
        // slash or apostrophe; "abcd" alone gets an empty definition.
        for (String word : new String[]{"ab", "abc", "abcde", "abcdef", "abcdefg", "abcdefgh", "abcdefghij", "abcdefghijk",
                "ab cd", "ab-cd", "ab.cd", "ab,cd", "ab/cd", "ab'cd", "abcdefghij-k", "abcd"}) {
            ContentValues row = new ContentValues();
            row.put("word", word);
            row.put("definition", word.equals("abcd") ? "" : "x");
            row.put("phonetic", "quiz rule");
            db.insert("naingdictionary", null, row);
        }
        // Level 1 takes 3 to 5 letters, level 2 takes 4 to 7 and level 3 takes 11 or more. "abcd"
        // would fit levels 1 and 2 by length but is left out for its empty definition, and
        // punctuated words never qualify.
        assertEquals(Arrays.asList("abc", "abcde"), words(1, "phonetic = ?", "quiz rule"));
        assertEquals(Arrays.asList("abcde", "abcdef", "abcdefg"), words(2, "phonetic = ?", "quiz rule"));
        assertEquals(Arrays.asList("abcdefghijk"), words(3, "phonetic = ?", "quiz rule"));

        // the sample has 52, 54 and 45 such words: at most 50 are drawn
        int[][] lengths = {{3, 5}, {4, 7}, {11, 99}};
        for (int level = 1; level <= 3; level++) {
            List<String> drawn = words(level, "phonetic != ?", "quiz rule");
            // Levels 1 and 2 have more candidates than 50 and are capped, while level 3 returns
            // all 45.
            assertEquals(level == 3 ? 45 : 50, drawn.size());
            for (String word : drawn) {
                assertTrue(word, word.length() >= lengths[level - 1][0] && word.length() <= lengths[level - 1][1]
                        && word.matches("[a-z]+"));
            }
        }
    }
}
