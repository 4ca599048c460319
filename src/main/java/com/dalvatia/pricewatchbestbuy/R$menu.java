package com.dalvatia.pricewatchbestbuy;

/**
 * Menu resource IDs for inflating option menus.
 */
public abstract class R$menu {
    public static int main_navigation = 2131492864;
    public static int reward_menu = 2131492867;
    public static int share_menu = 2131492868;
}
