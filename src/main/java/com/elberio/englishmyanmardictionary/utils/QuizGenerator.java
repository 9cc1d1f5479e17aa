package com.elberio.englishmyanmardictionary.utils;

import android.content.Context;
import android.database.Cursor;

import com.elberio.englishmyanmardictionary.model.SearchQuery;
import com.elberio.englishmyanmardictionary.model.WordEntry;
import com.elberio.englishmyanmardictionary.provider.QuizProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QuizGenerator {

    List<Character> letters = Arrays
            .asList('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
                    'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z');


    /**
     * Turns a word into a puzzle by writing the masked word into both note and translation and the
     * letter choices into synonyms; the entry passed in is modified and returned.
     */
    public WordEntry createPuzzle(WordEntry entry) {
        if (entry == null) {
            return null;
        }
        if (entry.getWord().isEmpty()) {
            return null;
        }
        int length = entry.getWord().length();
        StringBuilder q;
        if (entry.getPriority() == 1) {
            // test missing letter
            int index;
            // randomIndex returns 0..length inclusive, so the loop rejects length itself.
            do {
                index = randomIndex(length);
            } while (index >= length);
            q = new StringBuilder(entry.getWord());
            char c = q.charAt(index);
            // For example, "APPLE" with index 1 becomes "A_PLE"; the choices are "P" plus four
            // other letters.
            q.setCharAt(index, '_');

            String s = String.valueOf(c);
            entry.setSynonyms(buildLetterOptions(4, s));
        } else if (entry.getPriority() == 3) {
            // fill in the dashes
            q = new StringBuilder();
            for (int i = 0; i < length; i++) {
                q.append("-");
            }
            // Every letter of the word is offered, with no extra letters, and repeated letters
            // stay as separate tiles.
            entry.setSynonyms(buildLetterOptions(0, entry.getWord()));
        } else {
            // test missing letters
            int index1;
            do {
                index1 = randomIndex(length);
            } while (index1 >= length);
            int index2;
            do {
                index2 = randomIndex(length);
            } while (index2 >= length || (index1 == index2 && length > 1));
            q = new StringBuilder(entry.getWord());
            String s = "";
            for (int i = 0; i < length; i++) {
                // Only the two chosen positions stay visible, and every hidden letter becomes a
                // choice along with four extra letters.
                if (i != index1 && i != index2) {
                    s += String.valueOf(q.charAt(i));
                    q.setCharAt(i, '-');
                }
            }
            entry.setSynonyms(buildLetterOptions(4, s));
        }
        entry.setNote(q.toString());
        entry.setTranslation(q.toString());
        return entry;
    }

    /**
     * Inserts the correct gloss at a random position among the fetched choices and stores that
     * position as the answer index.
     */
    public SearchQuery fillChoices(Context context, SearchQuery query) {
        if (query == null) {
            return null;
        }
        List<String> options = queryChoices(context, query.getKind());
        int maxCount = options.size();
        int count;
        do {
            count = randomIndex(maxCount);
        } while (count > maxCount);
        options.add(count, query.getGloss());
        query.getEntries().addAll(options);
        query.setCount(count);
        return query;
    }

    List<String> queryChoices(Context context, String type) {
        List<String> options = new ArrayList<>();
        Cursor cursor = null;
        try {
            AppPreferences prefs = AppPreferences.getInstance(context);
            int level = prefs.getQuizLevel();
            cursor = context.getContentResolver().query(QuizProvider.getQuizUri(level), null, null, null, null);
            int count = 1;
            // count starts at 1, so at most four rows are read.
            while (cursor.moveToNext() && count < 5) {
                options.add(cursor.getString(cursor.getColumnIndex(type)));
                count++;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Collections.shuffle(options, new Random());
        return options;
    }

    int randomIndex(int max) {
        Random random = new Random();
        // nextInt(max + 1) includes max itself; callers that need a letter index retry until they
        // get a value below max.
        return random.nextInt(max + 1);
    }

    List<String> buildLetterOptions(int count, String initial) {
        List<String> options = new ArrayList<>();
        // Choices are uppercase whatever the case of the word.
        char[] chars = initial.toUpperCase().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            options.add(String.valueOf(chars[i]));
        }
        for (int i = 0; i < count; i++) {
            char s;
            do {
                s = letters.get(new Random().nextInt(letters.size()));
            } while (options.contains(String.valueOf(s)));
            options.add(String.valueOf(s));
        }
        Collections.shuffle(options, new Random());
        return options;
    }
}
