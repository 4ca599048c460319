package com.dalvatia.pricewatchbestbuy;

/**
 * View IDs looked up with findViewById; each value must match the ID assigned to the view in the
 * layouts that use it. Activities here cast the result to a concrete widget type, so an ID
 * pointing at a different kind of view fails with a ClassCastException.
 */
public abstract class R$id {
    /**
     * Integer handles for views; several screens reuse the same ID, such as adView, toolbar and
     * ProgressBar.
     */
    public static int AdProgressBar = 2131230721;
    public static int NoItemsAdded = 2131230727;
    public static int ProgressBar = 2131230728;
    public static int action_item_back = 2131230783;
    public static int action_item_forward = 2131230784;
    public static int adRemove_tools = 2131230794;
    public static int adView = 2131230795;
    public static int adView2 = 2131230796;
    public static int app1 = 2131230810;
    public static int app2 = 2131230811;
    public static int app3 = 2131230812;
    public static int app4 = 2131230813;
    public static int app_ads = 2131230814;
    public static int app_noads = 2131230815;
    public static int cancel = 2131230844;
    public static int code = 2131230861;
    public static int comparePage = 2131230863;
    public static int couponBtn = 2131230871;
    public static int couponCopyBtn = 2131230872;
    public static int couponList = 2131230873;
    public static int couponNotAvailable = 2131230874;
    public static int couponShareBtn = 2131230875;
    public static int couponTitle = 2131230876;
    public static int done = 2131230899;
    public static int drawer_layout = 2131230908;
    public static int drawer_layout2 = 2131230909;
    public static int editText = 2131230914;
    public static int exit = 2131230921;
    public static int fab = 2131230925;
    public static int graph = 2131230939;
    public static int home = 2131230944;
    public static int icon = 2131230948;
    public static int iconItem = 2131230949;
    public static int imageButton = 2131230961;
    public static int itemList = 2131230969;
    public static int model = 2131230993;
    public static int nav_WeeklyDeals = 2131230998;
    public static int nav_searchItem = 2131230999;
    public static int nav_send = 2131231000;
    public static int nav_share = 2131231001;
    public static int nav_tools = 2131231002;
    public static int nav_view = 2131231003;
    public static int nav_watchList = 2131231005;
    public static int price = 2131231037;
    public static int priceHistory = 2131231038;
    public static int priceItem = 2131231039;
    public static int price_down = 2131231040;
    public static int price_up = 2131231041;
    public static int prodHeader = 2131231043;
    public static int productPage = 2131231045;
    public static int progress1 = 2131231046;
    public static int progress2 = 2131231047;
    public static int rateUs = 2131231051;
    public static int ratingBar = 2131231052;
    public static int ratingBarItem = 2131231053;
    public static int scrollView = 2131231070;
    public static int shareChartIcon = 2131231086;
    public static int sku = 2131231095;
    public static int switch1 = 2131231126;
    public static int switch2 = 2131231127;
    public static int switchReducedPrice = 2131231128;
    public static int title = 2131231160;
    public static int titleItem = 2131231166;
    public static int toolbar = 2131231169;
    public static int webView = 2131231197;
    public static int webViewCompare = 2131231198;
}
