package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu panel lying under the activity's content; opening it scales the content aside and
 * shows the left or the right item list.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /**
     * The activity's former decor child, set by attachToActivity; openMenu, closeMenu and touch
     * handling need it set first.
     */
    private View content;
    private View shadow;
    private View leftScroll;
    private View rightScroll;
    private LinearLayout leftMenu;
    private LinearLayout rightMenu;
    private OnMenuListener listener;
    private final List<View> ignoredViews = new ArrayList<>();
    private float scale = 0.5f;
    private boolean shadowVisible;
    private boolean opened;
    private boolean tapOnContent;

    public ResideMenu(Activity activity) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu, this);
        shadow = findViewById(R.id.iv_shadow);
        leftScroll = findViewById(R.id.sv_left_menu);
        rightScroll = findViewById(R.id.sv_right_menu);
        leftMenu = (LinearLayout) findViewById(R.id.layout_left_menu);
        rightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
    }

    /**
     * Moves the decor view's content into this menu, above the panel, and puts the menu in its
     * place. Call after setContentView.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Child 0 of the decor is the activity's view tree. The menu goes back in at index 0, so
        // the window keeps the same layout order.
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        // The window background is drawn by the decor, so the content would show the menu through.
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        content.setBackground(a.getDrawable(0));
        a.recycle();
        // Added after the inflated panel, so the FrameLayout draws the content above the menu
        // lists.
        addView(content);
        decor.addView(this, 0);
    }

    public void setScaleValue(float scale) {
        this.scale = scale;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
    }

    public void setMenuListener(OnMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Any direction other than DIRECTION_LEFT goes to the right list.
     */
    public void addMenuItem(ResideMenuItem item, int direction) {
        (direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
    }

    public void openMenu(int direction) {
        boolean left = direction == DIRECTION_LEFT;
        leftScroll.setVisibility(left ? VISIBLE : GONE);
        rightScroll.setVisibility(left ? GONE : VISIBLE);
        // A pivot half a width beyond the far edge moves the scaled content away from the list.
        float pivotX = left ? content.getWidth() * 1.5f : content.getWidth() * -0.5f;
        place(content, scale, pivotX);
        // Slightly larger than the content, so the shadow shows around its edges.
        place(shadow, scale + 0.05f, pivotX);
        shadow.setVisibility(shadowVisible ? VISIBLE : GONE);
        // The listener hears only changes of state. Opening the other side while open swaps the
        // lists without a second onMenuOpened.
        if (!opened) {
            opened = true;
            if (listener != null) {
                listener.onMenuOpened();
            }
        }
    }

    public void closeMenu() {
        // At scale 1 the pivot has no effect, so 0 is enough.
        place(content, 1f, 0f);
        shadow.setVisibility(GONE);
        leftScroll.setVisibility(GONE);
        rightScroll.setVisibility(GONE);
        // Closing while already closed resets the views but does not call the listener.
        if (opened) {
            opened = false;
            if (listener != null) {
                listener.onMenuClosed();
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Duplicates are kept; removeIgnoredView takes out one entry per call.
     */
    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    /**
     * Gets every touch of the activity. While the menu is open, a touch that starts on the content
     * (not on an ignored view) is kept from it, and its lifting closes the menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The choice is made once, on the down event, and holds for the whole gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            content.getHitRect(rect);
            tapOnContent = opened && !onIgnoredView(ev) && rect.contains((int) ev.getX(), (int) ev.getY());
        }
        if (!tapOnContent) {
            return super.dispatchTouchEvent(ev);
        }
        // Taps on the content never reach it while the menu is open; only their lift acts, by
        // closing the menu.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeMenu();
        }
        return true;
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            // Hidden views and views with no visible area never count as hits.
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }

    private static void place(View view, float scale, float pivotX) {
        view.setPivotX(pivotX);
        view.setPivotY(view.getHeight() / 2f);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public interface OnMenuListener {
        void onMenuOpened();

        void onMenuClosed();
    }
}
