package com.special.ResideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One menu row holding an icon and a title, inflated from the item layout.
 */
public class ResideMenuItem extends LinearLayout {
    private ImageView c;
    private TextView d;

    /**
     * The views must be inflated before the icon and title are set, or they are still null.
     */
    public ResideMenuItem(Context context, int icon, int title) {
        super(context);
        a(context);
        this.c.setImageResource(icon);
        this.d.setText(title);
    }

    /**
     * Inflates into this row itself, so the icon and title are children of this view.
     */
    private void a(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(c_2.residemenu_item, this);
        c = (ImageView) findViewById(b_2.iv_icon);
        d = (TextView) findViewById(b_2.tv_title);
    }

    /**
     * set the icon with resource;
     *
     * @param icon
     */
    public void setIcon(int icon) {
        this.c.setImageResource(icon);
    }

    /**
     * set the title with resource
     * ;
     *
     * @param title
     */
    public void setTitle(int title) {
        this.d.setText(title);
    }

    /**
     * set the title with string;
     *
     * @param title
     */
    public void setTitle(String title) {
        this.d.setText(title);
    }

}
