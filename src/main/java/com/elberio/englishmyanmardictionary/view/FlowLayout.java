/*
 * Arranges children left to right in rows, starting a new row whenever the next child's width plus
 * horizontal margins would pass the content width, and places the whole block of rows by the
 * container gravity. onMeasure sizes each child and sums row widths and heights to report its own
 * size. onLayout then repeats the row breaking from the measured sizes, fills the rows, rowHeights
 * and rowOffsets lists, and positions each child. Those three lists are rebuilt on every layout
 * pass and hold one entry per row at matching indices. Children must carry
 * FlowLayout.LayoutParams, whose per-child gravity only affects vertical placement within a row.
 */
package com.elberio.englishmyanmardictionary.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elberio.englishmyanmardictionary.Styleables;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FlowLayout extends ViewGroup {
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Per-child gravity; -1 means unset, and since Gravity.isVertical rejects values that are
         * not positive, such a child sits at the top of its row.
         */
        public int gravity = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Reads the first attribute of the Styleables.FlowLayout_Layout array; the finally
            // block recycles the TypedArray even if reading throws.
            TypedArray array = c.obtainStyledAttributes(attrs, Styleables.FlowLayout_Layout);
            try {
                gravity = array.getInt(0, -1);
            } finally {
                array.recycle();
            }

        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Used when a child arrives with plain ViewGroup params: only width and height carry over,
         * so margins start at zero and gravity at -1.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Container gravity, combining one horizontal and one vertical part; setGravity keeps both
     * parts present.
     */
    private int gravity;
    /**
     * Children of each row, in child order, from the last onLayout pass.
     */
    private final List<List<View>> rows;
    /**
     * Tallest child height, margins included, for each row in rows.
     */
    private final List<Integer> rowHeights;
    /**
     * Left x of each row's first child box: the row's leftover width scaled by the horizontal
     * gravity, plus left padding.
     */
    private final List<Integer> rowOffsets;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        rows = new ArrayList<>();
        rowHeights = new ArrayList<>();
        rowOffsets = new ArrayList<>();
        // Default is start-or-left plus top, so rows pack from the top-left unless the XML gravity
        // attribute says otherwise.
        gravity = (supportsStartGravity() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;

        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.FlowLayout, defStyle, 0);
        try {
            // A missing attribute yields -1 and zero is skipped too, keeping the default; this
            // local shadows the field, so only setGravity writes the field.
            int gravity = array.getInt(0, -1);

            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            array.recycle();
        }
    }

    /**
     * START gravity exists from API 14; older releases fall back to LEFT.
     */
    private static boolean supportsStartGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The lists are cleared first because each pass recomputes every row from the current
        // measured sizes.
        rows.clear();
        rowHeights.clear();
        rowOffsets.clear();

        // Rows break at the content width, as onMeasure counts them.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Full view height, padding included; the vertical gravity offsets below are taken from
        // it.
        int height = getHeight();

        int rowWidth = 0;
        int rowHeight = 0;

        int rowTop = getPaddingTop();

        List<View> row = new ArrayList<>();

        // Share of each row's leftover width placed before it: 0 for left or start, 1 (half) for
        // center, 2 (all) for right or end.
        int rowOffsetScale = 0;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                rowOffsetScale = 1;
                break;
            case Gravity.END:
            case Gravity.RIGHT:
                rowOffsetScale = 2;
                break;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and join no row.
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Rows are filled with margin boxes, the same unit onMeasure adds per child.
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

            // breaks the row
            if (rowWidth + childWidth > width) {
                // Make sure to record details about the row we just broke
                rowHeights.add(rowHeight);
                // A child wider than the whole content width, arriving on an empty row, still
                // lands here, recording a row with no children and zero height before it.
                rows.add(row);
                // Example: content width 300 and rowWidth 200 give (100 * 0.5 * 1) = 50 for
                // center, 100 for right and 0 for left, each plus left padding.
                rowOffsets.add((int) ((width - rowWidth) * 0.5f * rowOffsetScale) + getPaddingLeft());

                // This adds the finished row's height, so after the loop rowTop + rowHeight is
                // the top padding plus all row heights.
                rowTop += rowHeight;
                row = new ArrayList<>();
                rowWidth = 0;
                rowHeight = 0;
            }

            // The child always joins the current row, whether it was just opened or not, so no
            // visible child is dropped.
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            row.add(child);
        }

        // The last row is never closed inside the loop, so it is recorded here; with no visible
        // children this is one empty row.
        rowHeights.add(rowHeight);
        rows.add(row);
        rowOffsets.add((int) ((width - rowWidth) * 0.5f * rowOffsetScale) + getPaddingLeft());
        // height of all rows, counted together with the top padding
        int linesHeight = rowTop + rowHeight;

        // Offset of the row block inside the full height: 0 for top, half the spare height for
        // center, all of it for bottom. Example: height 500 and linesHeight 200 give 150 centered
        // or 300 at the bottom.
        int childTop = 0;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = (height - linesHeight) / 2;
                break;
            case Gravity.BOTTOM:
                childTop = height - linesHeight;
                break;
        }

        int linesCount = rows.size();
        // Rows start below the top padding, shifted by the gravity offset.
        childTop += getPaddingTop();

        // Second pass: walks the recorded rows in order, placing each child from the row's offset,
        // moving x by each child's margin box and y by the row height.
        for (int i = 0; i < linesCount; i++) {
            rowHeight = rowHeights.get(i);
            row = rows.get(i);
            int rowOffset = rowOffsets.get(i);

            int childrenCount = row.size();
            for (int j = 0; j < childrenCount; j++) {
                View child = row.get(j);

                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // expand the child view
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // A MATCH_PARENT-height child is measured again to exactly the row height
                    // minus its vertical margins, so it stretches to the tallest box in its row;
                    // its width mode follows the same three cases as onMeasure.
                    int size;
                    int mode;
                    if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        size = rowWidth;
                        mode = MeasureSpec.EXACTLY;
                    } else if (lp.width < 0) {
                        size = rowWidth;
                        mode = MeasureSpec.AT_MOST;
                    } else {
                        size = lp.width;
                        mode = MeasureSpec.EXACTLY;
                    }

                    child.measure(
                            MeasureSpec.makeMeasureSpec(size, mode),
                            MeasureSpec.makeMeasureSpec(rowHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
                    );
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // Only lp.gravity decides vertical placement within the row; a value without
                // vertical bits leaves the child at the row top.
                int gravity = Gravity.START;
                if (Gravity.isVertical(lp.gravity)) {
                    gravity = lp.gravity;
                }

                int vGravity = 0;
                // The switch compares the whole value, so lp.gravity must be exactly
                // CENTER_VERTICAL, CENTER or BOTTOM to move the child; a combined value such as
                // BOTTOM | LEFT keeps it at the top.
                switch (gravity) {
                    case Gravity.CENTER_VERTICAL:
                    case Gravity.CENTER:
                        // Example: rowHeight 60 and a child 30 tall with 5 px top and bottom
                        // margins give (60 - 30 - 10) / 2 = 10 px below its top margin.
                        vGravity = (rowHeight -  childHeight - lp.topMargin - lp.bottomMargin) / 2;
                        break;

                    case Gravity.BOTTOM:
                        vGravity = (rowHeight -  childHeight) - lp.topMargin - lp.bottomMargin;
                        break;
                }

                // Left and top include the child's leading margins; the child keeps its measured
                // size.
                child.layout(
                        rowOffset + lp.leftMargin,
                        childTop + lp.topMargin + vGravity,
                        rowOffset + childWidth + lp.leftMargin,
                        childTop + childHeight + lp.topMargin + vGravity
                );

                // The next child starts after this child's full margin box.
                rowOffset += childWidth + lp.leftMargin + lp.rightMargin;
            }

            // Rows stack directly, each as tall as its tallest margin box.
            childTop += rowHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure records a provisional size; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthPadding = getPaddingLeft() + getPaddingRight();
        // Width available to a row without horizontal padding; it is also the wrap limit.
        final int elementWidth = MeasureSpec.getSize(widthMeasureSpec) - widthPadding;
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth = 0;
        // Running total height: starts at the vertical padding and adds each row as it closes.
        int maxHeight = getPaddingTop() + getPaddingBottom();
        int currentLineWidth = 0;
        int currentLineHeight = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The open row is closed after the last child, visible or not, so the final row's
            // width and height count.
            final boolean lastChild = (i == childCount - 1);

            if (child.getVisibility() == View.GONE) {
                if (lastChild) {
                    maxWidth = Math.max(maxWidth, currentLineWidth);
                    maxHeight += currentLineHeight;
                }
                continue;
            }

            // First measure uses the standard margin-aware spec; the explicit child.measure below
            // overrides its result.
            measureChildWithMargins(child, widthMeasureSpec, currentLineWidth, heightMeasureSpec,
                    maxHeight);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int maxChildWidth = elementWidth;
            int childWidthSize = maxChildWidth;
            int childWidthMode = MeasureSpec.AT_MOST;
            // Width spec: MATCH_PARENT fills the row width minus the child's own margins, a wrap
            // value (negative) is capped by the row width, and a fixed width is used as is.
            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                childWidthSize = elementWidth - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (lp.width < 0){
                childWidthSize = maxChildWidth;
                childWidthMode = MeasureSpec.AT_MOST;
            } else {
                childWidthSize = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            }

            int childHeightSize;
            int childHeightMode ;

            // Height spec: a fixed height is exact; when the parent gives no limit the child is
            // unbounded; otherwise it is capped by the parent's height, padding not subtracted.
            if (lp.height >= 0) {
                childHeightSize = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSize = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                childHeightSize = height;
                childHeightMode = MeasureSpec.AT_MOST;
            }

            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode)
            );

            int childWidth = child.getMeasuredWidth() + (lp.leftMargin + lp.rightMargin);

            currentLineWidth += childWidth;
            // Wrap check. Example: row width 300 and children 120 wide: the third makes 360 > 300,
            // so the row closes at 240 wide, its height is added, and the new row starts at 120
            // with the third child's height.
            if (currentLineWidth > maxChildWidth) {
                maxWidth = Math.max(maxWidth, currentLineWidth - childWidth);
                currentLineWidth = childWidth;

                maxHeight += currentLineHeight;
                currentLineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                currentLineHeight = Math.max(currentLineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // After the last child the open row is closed the same way a wrap closes it.
            if (lastChild) {
                maxWidth = Math.max(maxWidth, currentLineWidth);
                maxHeight += currentLineHeight;
            }
        }

        // Padding is added back so maxWidth is a full view width for the non-exact case.
        maxWidth += widthPadding;

        // With an EXACTLY width the result is the spec's size, padding included.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : maxWidth;
        // Any mode other than EXACTLY reports the summed row heights plus padding.
        int heightSize = heightMode == MeasureSpec.EXACTLY ? height : maxHeight;

        setMeasuredDimension(width, heightSize);
    }

    /**
     * Missing parts are filled before storing: no horizontal bits gets START (LEFT before API 14),
     * no vertical bits gets TOP. Example: CENTER_HORIZONTAL is stored as CENTER_HORIZONTAL | TOP.
     * The inequality check uses the raw argument, so a value equal to the stored one skips
     * relayout.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= supportsStartGravity() ? Gravity.START : Gravity.LEFT;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.gravity = gravity;
            // requestLayout runs both measure and layout again, so rows are rebuilt with the new
            // gravity.
            requestLayout();
        }
    }
}
