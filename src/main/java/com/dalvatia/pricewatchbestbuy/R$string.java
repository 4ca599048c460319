package com.dalvatia.pricewatchbestbuy;

/**
 * String resource IDs; Interstitial_ID is read with getString when loading interstitial ads.
 */
public abstract class R$string {
    public static int Interstitial_ID = 2131689474;
    public static int Subs_ID1 = 2131689478;
    public static int Subs_ID2 = 2131689479;
    public static int navigation_drawer_close = 2131689555;
    public static int navigation_drawer_open = 2131689556;
}
