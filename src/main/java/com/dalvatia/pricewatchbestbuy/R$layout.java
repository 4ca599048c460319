package com.dalvatia.pricewatchbestbuy;

/**
 * Layout resource IDs passed to setContentView or LayoutInflater.inflate.
 */
public abstract class R$layout {
    public static int activity_ad__purchase = 2131427356;
    public static int activity_item_page = 2131427357;
    public static int activity_main = 2131427358;
    public static int activity_splash = 2131427359;
    public static int alert_price_dialog = 2131427361;
    public static int compare_prices = 2131427365;
    public static int coupon_code = 2131427368;
    public static int coupon_list = 2131427369;
    public static int coupons = 2131427370;
    public static int exit_dialog = 2131427386;
    public static int list_item = 2131427389;
    public static int main_navigation = 2131427390;
    public static int qr__camera = 2131427425;
}
