package com.elberio.englishmyanmardictionary;

/**
 * Attributes FlowLayout reads: its own gravity and each child's layout_gravity.
 */
public final class Styleables {
    /**
     * One attribute per array, so each one sits at index 0 of its TypedArray.
     */
    public static final int[] FlowLayout = {android.R.attr.gravity};
    public static final int[] FlowLayout_Layout = {android.R.attr.layout_gravity};
}
