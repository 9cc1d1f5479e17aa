package com.special.ResideMenu;

/**
 * View ids inside the menu layouts, looked up with findViewById.
 */
public final class b_2 {
  public static final int iv_background = 2131230900;
  public static final int iv_icon = 2131230901;
  public static final int iv_shadow = 2131230902;
  public static final int layout_left_menu = 2131230905;
  public static final int layout_right_menu = 2131230906;
  public static final int sv_left_menu = 2131230997;
  public static final int sv_right_menu = 2131230998;
  public static final int tv_title = 2131231043;
}
