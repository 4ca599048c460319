package com.dalvatia.pricewatchbestbuy;

/**
 * Resource IDs for drawables, referenced by the integer values below.
 */
public abstract class R$drawable {
    public static int homedepotlogo = 2131165318;
    public static int photo = 2131165350;
}
