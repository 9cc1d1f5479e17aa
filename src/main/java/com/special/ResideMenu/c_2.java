package com.special.ResideMenu;

/**
 * Layout resource ids for the menu and a single menu item.
 */
public final class c_2 {
  public static final int residemenu = 2131361862;
  public static final int residemenu_item = 2131361863;
}
