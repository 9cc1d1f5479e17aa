/*
 * Exercises the learning screens end to end through the app's own UI and content provider. One
 * test opens a category and walks its sentences in the pager. It then toggles a sentence's
 * favourite flag and checks the star after reopening, and uses speech and sharing. The other test
 * shows the empty favourites message, then marks two sentences through the provider and sees them
 * paged. The helpers find views, open the activity MainActivity just started, locate pager pages
 * by their English text and read a sentence's favourite column back.
 */
package com.elberio.englishmyanmardictionary;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LearnTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SentenceActivity open(MainActivity main) {
        // This consumes the intent MainActivity last started, so each call must follow exactly one
        // start.
        return Robolectric.buildActivity(SentenceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The pager's page that shows this sentence. */
    private static View page(ViewPager pager, String english) {
        // A ViewPager's children are only the pages it has created, and they are not kept in
        // adapter order. So a page is found by its English text, and a page the pager hasn't
        // created yet isn't found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (english.equals(text(pager.getChildAt(i), R.id.txtEnglish))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + english);
    }

    private static int favourite(long sentence) {
        // This queries the single-sentence URI for the favourite column only. The cursor closes
        // with the try block, and the row is expected to exist.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.getSentenceUri(String.valueOf(sentence)),
                new String[]{"favourite"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void categoryOpensItsSentencesOnePerPage() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_learn_eng);
        ListView categories = main.findViewById(R.id.listFavResult);
        // The list fills in the background. waitFor keeps idling the main looper until all five
        // category rows are laid out.
        waitFor(() -> categories.getChildCount() == 5);
        assertEquals("Greetings", text(categories.getChildAt(0), R.id.txtEnglish));
        assertEquals(View.GONE, main.findViewById(R.id.txtNoFoundMsg).getVisibility());
        // This taps position 1, the second category, which the test expects to be "Shopping".
        categories.performItemClick(categories.getChildAt(1), 1, categories.getItemIdAtPosition(1));

        SentenceActivity sentences = open(main);
        ViewPager pager = sentences.findViewById(R.id.sentencePager);
        // The sentences load in the background too, so the wait runs until the adapter holds all
        // five of the category's sentences.
        waitFor(() -> pager.getAdapter().getCount() == 5);
        assertEquals("Shopping", text(sentences.getWindow().getDecorView(), R.id.txtCategory));
        assertEquals(View.VISIBLE, sentences.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.GONE, sentences.findViewById(R.id.txtNoFoundMsg).getVisibility());
        // page throws if no page shows this text, so the call itself checks that the first
        // sentence is on a page.
        page(pager, "How much is this?");
        pager.setCurrentItem(1);
        idle();
        // Moving to item 1 makes sure the second sentence's page exists before it is looked up.
        View second = page(pager, "It is too expensive.");
        // getCreatedFromResId gives the drawable resource the star was loaded from. The border
        // star means the sentence is not yet a favourite.
        assertEquals(R.drawable.ic_star_border, shadowOf(((ImageView) second.findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId());

        second.findViewById(R.id.imgFav).performClick();
        // The test expects sentence 7 to be the one on this page. The write happens in the
        // background, so the provider is polled until the column reads 1.
        waitFor(() -> favourite(7) == 1);
        // the open pager isn't told here: Robolectric doesn't pass a notified uri on to observers of the uris below it
        categories.performItemClick(categories.getChildAt(1), 1, categories.getItemIdAtPosition(1));
        // A fresh SentenceActivity reads the flag from the provider, so its star reflects the
        // stored value.
        SentenceActivity reopened = open(main);
        ViewPager again = reopened.findViewById(R.id.sentencePager);
        waitFor(() -> again.getAdapter().getCount() == 5);
        again.setCurrentItem(1);
        idle();
        View shown = page(again, "It is too expensive.");
        assertEquals(R.drawable.ic_star_enabled, shadowOf(((ImageView) shown.findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId());
        shown.findViewById(R.id.imgFav).performClick();
        // The second tap on the same star sets the column back to 0.
        waitFor(() -> favourite(7) == 0);

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadowed engine never reports readiness itself, so onInit is called with SUCCESS to
        // let the speak button reach speak().
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shown.findViewById(R.id.imgSpeak).performClick();
        // The spoken text is exactly the page's English sentence.
        assertEquals("It is too expensive.", shadowOf(tts).getLastSpokenText());

        shown.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the start is checked: the sentence followed by a newline. What comes after the
        // newline is left free.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("It is too expensive.\n"));
    }

    @Test
    public void favouriteSentencesPagedOrNotFound() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_favourite_sentence);
        SentenceActivity none = open(main);
        waitFor(() -> none.findViewById(R.id.txtNoFoundMsg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.sentencePager).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.indicator).getVisibility());

        ContentValues fav = new ContentValues();
        fav.put("favourite", 1);
        // Sentences 3 and 12 are marked directly through the provider, bypassing the UI.
        for (String id : new String[]{"3", "12"}) {
            main.getContentResolver().update(DictionaryProvider.getSentenceUri(id), fav, null, null);
        }
        // Tapping the menu again starts a new SentenceActivity, which reads the two favourites.
        tapMenu(main, R.string.menu_favourite_sentence);
        SentenceActivity favs = open(main);
        ViewPager pager = favs.findViewById(R.id.sentencePager);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // For favourites, the category line shows the menu item's own label.
        assertEquals(main.getString(R.string.menu_favourite_sentence), text(favs.getWindow().getDecorView(), R.id.txtCategory));
        assertEquals(View.GONE, favs.findViewById(R.id.txtNoFoundMsg).getVisibility());
        page(pager, "What is your name?");
        // The pager holds only two pages, so both have been created and both lookups succeed
        // without paging.
        page(pager, "I would like a cup of tea.");
    }
}
