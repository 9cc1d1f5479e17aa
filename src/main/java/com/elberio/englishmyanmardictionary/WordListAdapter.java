/*
 * Binds dictionary rows from a database cursor into word list items, showing the word, its
 * definition, a favourite star and a speaker button. Definition text is kept in a per-cursor map
 * keyed by row id, so rebinding a recycled row reuses earlier text instead of passing the raw
 * column again. Swapping in a new cursor clears that map. Tapping the star asks for the opposite
 * of the row's current favourite value, and tapping the speaker reads the word aloud.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cursoradapter.widget.CursorAdapter;

import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.view.MMUniTextView;

import java.util.HashMap;
import java.util.Map;

public class WordListAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    /**
     * Keyed by the row "_id"; public so the definition view can be handed it and fill it.
     */
    public Map<Long, String> definitionCache = new HashMap<>();
    private Context context;

    public WordListAdapter(Context context, Cursor c) {
        // The third argument asks the adapter to requery automatically when the cursor's content
        // changes.
        super(context, c, true);

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Row ids from an earlier cursor may carry stale definitions, so the cache is replaced
        // before the new cursor is installed.
        definitionCache = new HashMap<>();
        return super.swapCursor(cursor);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        final long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
        final int favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
        final String word = cursor.getString(cursor.getColumnIndex("word"));

        // The row id is stored on the item view so it can be read back from the view.
        convertView.setTag(itemId);
        ((AppCompatTextView) convertView.findViewById(R.id.txtWord)).setText(word);

        // A cached definition is set directly; otherwise the raw column, id and cache go to
        // setTextCached.
        if (definitionCache.containsKey(itemId))
            ((MMUniTextView) convertView.findViewById(R.id.txtDef)).setText(definitionCache.get(itemId));
        else
            ((MMUniTextView) convertView.findViewById(R.id.txtDef)).setTextCached(cursor.getString(cursor.getColumnIndex("definition")), itemId, definitionCache);

        convertView.findViewById(R.id.speakerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.speak(WordListAdapter.this.context, word);
            }
        });

        ((ImageView) convertView.findViewById(R.id.imgFav)).setImageResource(favourite == 1 ? R.drawable.ic_star_enabled : R.drawable.ic_star_border_black_24dp);
        convertView.findViewById(R.id.favLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with favourite 1 asks for false, and any other value asks for true.
                AppUtils.updateFavourite(favourite != 1, itemId);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_word, null);
    }

}
