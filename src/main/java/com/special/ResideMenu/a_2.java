package com.special.ResideMenu;

/**
 * Drawable resource ids used by the menu views.
 */
public final class a_2 {
  public static final int ic_launcher = 2131165319;
  public static final int menu_bg = 2131165366;
  public static final int shadow = 2131165393;
}
