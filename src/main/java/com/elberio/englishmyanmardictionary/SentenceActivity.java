/*
 * Shows the sentences of one category, or the favourite sentences, as swipeable pages with a dot
 * indicator. onCreate reads the mode from the intent and starts a loader. onCreateLoader picks the
 * provider URI for that mode, and onLoadFinished wraps the returned cursor in a fresh
 * SentencePagerAdapter while keeping the current page. Each page reads its row from the shared
 * cursor and offers favourite, speak and share actions. An empty result replaces the pager and
 * indicator with a not-found message, and the ad banner follows the activity's pause, resume and
 * destroy calls.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.elberio.englishmyanmardictionary.provider.DictionaryProvider;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.view.MMTextView;
import com.viewpagerindicator.CirclePageIndicator;

public class SentenceActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private MMTextView noFoundText;
    /**
     * True when the activity was started with the "isfav" extra; categoryId then stays null and
     * the favourites URI is queried.
     */
    private boolean favouriteMode;
    /**
     * Category row id from the "cid" extra, 0 if absent; it is read only when favouriteMode is
     * false.
     */
    private Long categoryId;
    private AdView adView;


    /**
     * Holds one cursor row, filled by getItem; favourite is true only when the column holds
     * exactly 1.
     */
    class SentenceItem {
        String meaning;
        String english;
        boolean favourite;
        long id;
    }

    /**
     * Builds each page on demand by reading its row from the cursor it was given; a null cursor
     * gives zero pages.
     */
    private class SentencePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Cursor cursor;

        public SentencePagerAdapter(Context context, Cursor cursor) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.cursor = cursor;
        }

        @Override
        public int getCount() {
            // A null cursor yields 0 pages, so the ViewPager asks for no page while this adapter
            // has no data.
            return cursor == null ? 0 : cursor.getCount();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (cursor == null) {
                return null;
            }
            // The row is copied into a SentenceItem now, so the click handlers below keep this
            // page's values even after getItem moves the shared cursor for other pages.
            final SentenceItem item = getItem(position);

            // Inflated with attachToRoot false; the view is added to the container below and is
            // also returned as the page key.
            View view = inflater.inflate(R.layout.item_sentence, container, false);

            TextView txtEnglish = (TextView) view.findViewById(R.id.txtEnglish);
            txtEnglish.setText(item.english);

            MMTextView txtMeaning = (MMTextView) view.findViewById(R.id.txtMeaning);
            txtMeaning.setText(item.meaning);

            ImageView imgFav = (ImageView) view.findViewById(R.id.imgFav);
            imgFav.setImageResource(item.favourite ? R.drawable.ic_star_enabled : R.drawable.ic_star_border);

            imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the opposite of the state read when the page was built, keyed by the
                    // row id; the star icon itself is not changed here.
                    AppUtils.updateSentenceFavourite(!item.favourite, item.id);
                }
            });

            View imgSpeak = view.findViewById(R.id.imgSpeak);
            imgSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.speak(SentenceActivity.this, item.english);
                }
            });

            View imgShare = view.findViewById(R.id.imgShare);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    // Sends the English text and its meaning on two lines as plain text through
                    // the system chooser.
                    String shareBody = item.english + "\n" + item.meaning;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.title_share_with)));
                }
            });
            // The same view object is added and returned, which is what isViewFromObject compares
            // by identity.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view returned by instantiateItem; the item_sentence layout root
            // must be a RelativeLayout for this cast to succeed.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Moves the shared cursor to the position and copies the four projected columns; columns
         * are looked up by name, so the names must match the projection in onCreateLoader.
         */
        public SentenceItem getItem(int position) {
            cursor.moveToPosition(position);
            SentenceItem item = new SentenceItem();
            item.english = cursor.getString(cursor
                    .getColumnIndex("english"));
            item.meaning = cursor.getString(cursor
                    .getColumnIndex("meaning"));
            item.favourite = (cursor.getInt(cursor.getColumnIndex("favourite")) == 1);
            item.id = cursor.getLong(cursor
                    .getColumnIndex("_id"));
            return item;
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result with no rows shows the not-found text and hides the pager and indicator; the
        // previous adapter stays attached but hidden.
        boolean isEmpty = (data.getCount() == 0);
        noFoundText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        pager.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        indicator.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if (isEmpty) {
            return;
        } else {
            noFoundText.setVisibility(View.GONE);
        }

        // Each load replaces the adapter with one over the new cursor; the page index is read
        // first and set again, so a reload does not jump back to page 0.
        int currentItem = pager.getCurrentItem();
        pager.setAdapter(new SentencePagerAdapter(this, data));
        pager.setCurrentItem(currentItem);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is about to be released, so the pager is given an adapter that holds
        // no cursor.
        pager.setAdapter(new SentencePagerAdapter(this, null));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id is included because getItem reads it as the sentence id, and sorting by _id
        // ascending fixes the page order.
        String[] projection = {
                "_id",
                "english",
                "meaning",
                "favourite"
        };
        String order = "_id ASC";
        // Favourite mode queries the favourites URI; otherwise the category id is turned into text
        // for the per-category URI, e.g. 12 becomes "12".
        Uri uri = favouriteMode ? DictionaryProvider.favSentenceUri :
                DictionaryProvider.getCategorySentencesUri(String.valueOf(categoryId));
        return new CursorLoader(this, uri, projection, null, null, order);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sentence);
        onScreenName("Speaking: Sentence");

        Intent intent = getIntent();
        // The "isfav", "cid" and "cname" extras are read before the loader starts, because
        // onCreateLoader depends on favouriteMode and categoryId.
        favouriteMode = intent.getBooleanExtra("isfav", false);
        if (!favouriteMode) {
            categoryId = intent.getLongExtra("cid", 0);
            ((MMTextView) findViewById(R.id.txtCategory)).setText(intent
                    .getStringExtra("cname"));
        } else {
            ((MMTextView) findViewById(R.id.txtCategory)).setText(R.string.menu_favourite_sentence);
        }

        LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.adViewContainer);
        adView = AppUtils.addAdaptiveBanner(this, adContainer);

        pager = (ViewPager) findViewById(R.id.sentencePager);
        // An empty adapter is set first so the indicator can be bound to the pager before any data
        // arrives; the indicator needs the pager to already have an adapter.
        pager.setAdapter(new SentencePagerAdapter(this, null));
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        noFoundText = (MMTextView) findViewById(R.id.txtNoFoundMsg);

        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LoaderManager lm = getSupportLoaderManager();
        // Each mode has its own loader id; initLoader reuses an existing loader with the same id
        // across configuration changes and delivers its last result again.
        lm.initLoader(favouriteMode ? 6 : 7,
                null, this);
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, paused before super.onPause and resumed
        // after super.onResume, so it tracks the activity's lifecycle.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
