package com.dalvatia.pricewatchbestbuy;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Gson type token for a list of strings
class splash$1 extends TypeToken<ArrayList<String>> {
    splash$1() {
    }
}
