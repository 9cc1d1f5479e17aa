/*
 * Quiz footer bar that inflates view_quiz_footer into itself and routes taps on its speak, next
 * and favourite areas through one onClick. Speak and next are forwarded to the
 * OnFooterButtonListener; favourite is handled here by flipping the stored flag, passing it with
 * the current question id to AppUtils.updateFavourite and redrawing the star. setFavorite is to be
 * called for each question first, since it sets the id the toggle uses.
 */
package com.elberio.englishmyanmardictionary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.elberio.englishmyanmardictionary.R;
import com.elberio.englishmyanmardictionary.utils.AppUtils;

public class QuizFooter extends LinearLayout implements View.OnClickListener {
    public QuizFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public QuizFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    /**
     * Star image found once in init; setFavorite draws into it.
     */
    private ImageView favIcon;
    /**
     * Question the favourite toggle applies to; 0 until setFavorite is called.
     */
    private long questionId;
    private boolean favorite;

    private void init(AttributeSet attrs, int defStyle) {
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), R.layout.view_quiz_footer,this);
        findViewById(R.id.speakLayout).setOnClickListener(this);
        findViewById(R.id.nextLayout).setOnClickListener(this);
        findViewById(R.id.favLayout).setOnClickListener(this);
        favIcon = (ImageView) findViewById(R.id.ivFav);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setFavorite(long questionId, boolean favorite) {
        this.questionId = questionId;
        this.favorite = favorite;
        final int resId;
        if (favorite) {
            resId = R.drawable.ic_star_enabled;
            favIcon.setImageResource(resId);
            // A transparent filter leaves the filled star's own colours; the outline star below is
            // tinted white.
            favIcon.setColorFilter(ContextCompat.getColor(getContext(),android.R.color.transparent));
        } else {
            resId = R.drawable.ic_star_border;
            favIcon.setImageResource(resId);
            favIcon.setColorFilter(ContextCompat.getColor(getContext(),android.R.color.white));
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, the favourite toggle included.
        if (clickListener == null) return;
        switch (v.getId()) {
            case R.id.speakLayout:
                clickListener.onSpeakClicked();
                break;
            case R.id.nextLayout:
                clickListener.onNextClicked();
                break;
            case R.id.favLayout:
                // The star is redrawn from the flipped value right after updateFavourite is
                // called.
                favorite = !favorite;
                AppUtils.updateFavourite(favorite, questionId);
                setFavorite(questionId, favorite);
                break;
        }
    }

    public interface OnFooterButtonListener {
        void onNextClicked();
        void onSpeakClicked();
    }

    private OnFooterButtonListener clickListener;

    public void setClickFooterButtonListener(OnFooterButtonListener clickListener) {
        this.clickListener = clickListener;
    }
}
