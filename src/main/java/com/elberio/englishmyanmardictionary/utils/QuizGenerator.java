/*
 * Builds quiz items. createPuzzle turns a WordEntry into a spelling puzzle, putting the masked
 * word in the entry's note and translation and the shuffled letter choices in its synonyms.
 * fillChoices adds up to four distractors read from QuizProvider at the saved quiz level, inserts
 * the correct gloss at a random position and records that index. Both change and return the object
 * they receive.
 */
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

    /**
     * The pool for extra letter choices; it is uppercase, matching the uppercased letters of the
     * word.
     */
    List<Character> letters = Arrays
            .asList('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
                    'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z');


    /**
     * Returns null for a null entry or an empty word. The priority picks the form: 1 hides one
     * letter, 3 hides every letter, and any other value shows two letters and hides the rest.
     */
    public WordEntry createPuzzle(WordEntry entry) {
        if (entry == null) {
            return null;
        }
        if (entry.getWord().isEmpty()) {
            return null;
        }
        int length = entry.getWord().length();
        StringBuilder puzzle;
        if (entry.getPriority() == 1) {
            // test missing letter
            int index;
            // Retries because randomIndex can return length itself; for a one-letter word it loops
            // until it gets 0.
            do {
                index = randomIndex(length);
            } while (index >= length);
            puzzle = new StringBuilder(entry.getWord());
            char missingLetter = puzzle.charAt(index);
            puzzle.setCharAt(index, '_');

            // The choices are the hidden letter plus four other letters from A to Z, all uppercase
            // and shuffled.
            entry.setSynonyms(buildLetterOptions(4, String.valueOf(missingLetter)));
        } else if (entry.getPriority() == 3) {
            // fill in the dashes
            puzzle = new StringBuilder();
            for (int i = 0; i < length; i++) {
                puzzle.append("-");
            }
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
            puzzle = new StringBuilder(entry.getWord());
            String hiddenLetters = "";
            // Example: "CAT" with positions 0 and 2 shown becomes "C-T" and hides "A".
            for (int i = 0; i < length; i++) {
                if (i != index1 && i != index2) {
                    hiddenLetters += String.valueOf(puzzle.charAt(i));
                    puzzle.setCharAt(i, '-');
                }
            }
            entry.setSynonyms(buildLetterOptions(4, hiddenLetters));
        }
        entry.setNote(puzzle.toString());
        entry.setTranslation(puzzle.toString());
        return entry;
    }

    public SearchQuery fillChoices(Context context, SearchQuery query) {
        if (query == null) {
            return null;
        }
        List<String> options = queryChoices(context, query.getKind());
        int maxCount = options.size();
        int answerIndex;
        do {
            answerIndex = randomIndex(maxCount);
        } while (answerIndex > maxCount);
        options.add(answerIndex, query.getGloss());
        query.getEntries().addAll(options);
        query.setAnswerIndex(answerIndex);
        return query;
    }

    List<String> queryChoices(Context context, String type) {
        List<String> options = new ArrayList<>();
        Cursor cursor = null;
        // Any failure, including a null cursor, stops the reading and keeps whatever was
        // collected, which may be an empty list.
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

    /**
     * Keeps every letter of initial, duplicates included, then adds count extra letters, each
     * different from all the letters already in the list. For example, "AAB" with count 1 gives A,
     * A, B and one letter that is neither A nor B.
     */
    List<String> buildLetterOptions(int count, String initial) {
        List<String> options = new ArrayList<>();
        char[] chars = initial.toUpperCase().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            options.add(String.valueOf(chars[i]));
        }
        for (int i = 0; i < count; i++) {
            char letter;
            do {
                letter = letters.get(new Random().nextInt(letters.size()));
            } while (options.contains(String.valueOf(letter)));
            options.add(String.valueOf(letter));
        }
        Collections.shuffle(options, new Random());
        return options;
    }
}
