/*
 * A menu row made of an icon and a title, built from the residemenu_item layout and filled from
 * resource ids or a string.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;

    /**
     * Takes resource ids: icon is a drawable and title is a string resource.
     */
    public ResideMenuItem(Context context, int icon, int title) {
        super(context);
        initViews(context);
        this.iconView.setImageResource(icon);
        this.titleView.setText(title);
    }

    /**
     * Inflates with this as root, so the layout's views become children and can be found here; it
     * must run before any setter, since every setter uses iconView or titleView.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item, this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * set the icon with resource;
     *
     * @param icon
     */
    public void setIcon(int icon) {
        this.iconView.setImageResource(icon);
    }

    /**
     * set the title with resource
     * ;
     *
     * @param title
     */
    public void setTitle(int title) {
        this.titleView.setText(title);
    }

    /**
     * set the title with string;
     *
     * @param title
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

}
