/*
 * Robolectric tests of DictionaryProvider through the application's ContentResolver. They cover
 * search ranking for English and Myanmar queries, word, detail and category reads, setting and
 * bulk clearing of favourite and read marks, the three-list restore call, inserts that add or
 * replace a row, and how unknown URIs and delete are refused. Helpers read one column in cursor
 * order, turn slices into sets where the order inside a rank group is free, look up ids through
 * addWordUri, and set one integer column. The expected counts and words come from the sample data
 * the provider opens.
 */
package com.elberio.englishmyanmardictionary.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elberio.englishmyanmardictionary.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DictionaryProviderTest extends AppTestBase {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Selection args are passed only when given, always with a null selection; the provider reads
     * them as query terms, such as the search word and a limit.
     */
    private List<String> column(Uri uri, String column, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[]{column}, null, args.length == 0 ? null : args, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /**
     * Turns the slice from index from up to, but not including, index to into a set, so only
     * membership within a rank group is checked.
     */
    private static HashSet<String> set(List<String> list, int from, int to) {
        return new HashSet<>(list.subList(from, to));
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /**
     * Returns the _id of the first row addWordUri gives for the word, and throws if there is none;
     * "BOOK" finds book, so this lookup ignores case.
     */
    private long id(String word) {
        return Long.parseLong(column(DictionaryProvider.addWordUri, "_id", word).get(0));
    }

    /**
     * Returns the number of rows the provider reports as updated.
     */
    private int update(Uri uri, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return resolver.update(uri, values, null, null);
    }

    @Test
    public void englishSearchRanksExactThenPrefixThenContainingWords() {
        // The 9 results split into groups: exact match at index 0, five prefix matches at 1 to 5,
        // and three containing matches at 6 to 8.
        List<String> words = column(DictionaryProvider.dictionaryUri, "word", "book");
        assertEquals(9, words.size());
        assertEquals("book", words.get(0));
        assertEquals(set("book-keeping", "bookcase", "booklet", "bookmark", "bookshop"), set(words, 1, 6));
        assertEquals(set("exercise book", "notebook", "textbook"), set(words, 6, 9));
        // A second argument of "2" caps the results, and the exact match still comes first.
        List<String> limited = column(DictionaryProvider.dictionaryUri, "word", "book", "2");
        assertEquals(2, limited.size());
        assertEquals("book", limited.get(0));
    }

    @Test
    public void myanmarSearchRanksDefinitionsExactThenAfterAShortPrefixThenStartingThenContaining() {
        // A Myanmar query is matched against definitions but returns English words: 1 exact, then
        // 2, then 3, then 1 containing.
        List<String> words = column(DictionaryProvider.dictionaryUri, "word", "စာအုပ်");
        assertEquals(7, words.size());
        assertEquals("book", words.get(0));
        assertEquals(set("notebook", "textbook"), set(words, 1, 3));
        assertEquals(set("bookcase", "booklet", "bookshop"), set(words, 3, 6));
        assertEquals("exercise book", words.get(6));
    }

    @Test
    public void wordAndSentenceUrisReadTheirRows() {
        long book = id("BOOK");
        assertEquals(Arrays.asList("book"), column(DictionaryProvider.getDictionaryItemUri(book), "word"));
        assertEquals(Arrays.asList("book"), column(DictionaryProvider.getDictionaryDetailUri(book), "word"));
        // A word with no detail row still yields one row, with a null detail.
        assertEquals(Arrays.asList((String) null), column(DictionaryProvider.getDictionaryDetailUri(book), "detail"));
        // The update URI yields a single updated_date row holding "0".
        assertEquals(Arrays.asList("0"), column(DictionaryProvider.dictionaryUpdateUri, "updated_date"));
        assertEquals(4, column(DictionaryProvider.eCategoryUri, "english").size());
        assertEquals(Arrays.asList("How much is this?", "It is too expensive.", "Can you give me a discount?", "Do you have a bigger size?", "I will take this one."),
                column(DictionaryProvider.getCategorySentencesUri("2"), "english"));
        assertTrue(resolver.getType(DictionaryProvider.favWordsUri).startsWith("vnd.android.cursor.dir/"));
        assertTrue(resolver.getType(DictionaryProvider.getDictionaryItemUri(book)).startsWith("vnd.android.cursor.item/"));
    }

    @Test
    public void marksAreSetClearedAndRestoredThroughTheirUris() {
        long book = id("book"), apple = id("apple");
        assertEquals(1, update(DictionaryProvider.getDictionaryItemUri(book), "favourite", 1));
        update(DictionaryProvider.getDictionaryItemUri(book), "read", 1);
        update(DictionaryProvider.getDictionaryItemUri(apple), "read", 1);
        assertEquals(Arrays.asList("book"), column(DictionaryProvider.favWordsUri, "word"));
        assertEquals(set("apple", "book"), new HashSet<>(column(DictionaryProvider.readWordsUri, "word")));

        // With null values, an update on readWordsUri clears every read mark and returns how many
        // it cleared: 2 here, book and apple.
        assertEquals(2, resolver.update(DictionaryProvider.readWordsUri, null, null, null));
        assertTrue(column(DictionaryProvider.readWordsUri, "word").isEmpty());

        assertEquals(1, update(DictionaryProvider.getSentenceUri("5"), "favourite", 1));
        // settings restore: favourite words, read words, favourite sentences
        resolver.update(DictionaryProvider.favWordsUri, null, null, new String[]{apple + ", " + book, String.valueOf(apple), "1,2"});
        assertEquals(set("apple", "book"), new HashSet<>(column(DictionaryProvider.favWordsUri, "word")));
        assertEquals(Arrays.asList("apple"), column(DictionaryProvider.readWordsUri, "word"));
        assertEquals(set("1", "2", "5"), new HashSet<>(column(DictionaryProvider.favSentenceUri, "_id")));
    }

    @Test
    public void insertAddsAWordOrDetailThenUpdatesIt() {
        ContentValues word = new ContentValues();
        word.put("word", "zebra");
        word.put("definition", "မြင်းကျား");
        // A new word's insert returns the item URI of its new row.
        Uri added = resolver.insert(DictionaryProvider.addWordUri, word);
        assertEquals(DictionaryProvider.getDictionaryItemUri(id("zebra")), added);
        // Inserting "Zebra" returns the same URI and replaces the definition, so insert matches
        // the existing word regardless of case.
        word.put("word", "Zebra");
        word.put("definition", "ဇီးဘရား");
        assertEquals(added, resolver.insert(DictionaryProvider.addWordUri, word));
        assertEquals(Arrays.asList("ဇီးဘရား"), column(DictionaryProvider.addWordUri, "definition", "zebra"));

        // book has no detail row yet; its detail row takes the word's id
        long book = id("book");
        // idm is set to the word's own id before the detail row is inserted under that same id.
        update(DictionaryProvider.getDictionaryItemUri(book), "idm", (int) book);
        Uri detailUri = DictionaryProvider.getDictionaryDetailUri(book);
        ContentValues detail = new ContentValues();
        detail.put("_id", book);
        detail.put("detail", "<p>pages</p>");
        // A detail insert returns the detail URI, and a second insert for the same id replaces the
        // stored HTML.
        assertEquals(detailUri, resolver.insert(detailUri, detail));
        assertEquals(Arrays.asList("<p>pages</p>"), column(detailUri, "detail"));
        detail.put("detail", "<p>bound pages</p>");
        assertEquals(detailUri, resolver.insert(detailUri, detail));
        assertEquals(Arrays.asList("<p>bound pages</p>"), column(detailUri, "detail"));
    }

    @Test
    public void unknownUriIsRefused() {
        // The authority is the provider's own, but no route matches the path.
        Uri unknown = Uri.parse("content://com.elberio.group.provider.Dictionary/nothing");
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            update(unknown, "read", 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Insert on an unmatched URI returns null, whereas query and update throw.
        assertNull(resolver.insert(unknown, new ContentValues()));
        try {
            // Delete is refused even for a known URI.
            resolver.delete(DictionaryProvider.dictionaryUri, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
