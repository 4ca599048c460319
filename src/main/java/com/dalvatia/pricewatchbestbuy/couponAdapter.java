/*
 * Feeds a ListView from two index-aligned lists, coupon titles and coupon codes. Each row shows a
 * title, and its button writes that title and the code at the same position to the default shared
 * preferences. It then starts the couponCode screen, which reads those two keys back. The row
 * count comes from the title list alone, so the code list must hold at least as many entries.
 */
package com.dalvatia.pricewatchbestbuy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.List;

public class couponAdapter extends BaseAdapter {
    private List couponCode;
    private List couponList;
    private Context mContext;

    couponAdapter(Context context, List items, List code) {
        this.mContext = context;
        this.couponList = items;
        this.couponCode = code;
    }

    public int getCount() {
        return this.couponList.size();
    }

    public Object getItem(int i) {
        return this.couponList.get(i);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row is reused as it is, and only its text and click listener are replaced
            // below, so no per-row state carries over from an earlier position.
            view = LayoutInflater.from(this.mContext).inflate(R.layout.coupon_list, null);
        }
        ((TextView) view.findViewById(R.id.couponTitle)).setText((CharSequence) this.couponList.get(position));
        ((Button) view.findViewById(R.id.couponBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(couponAdapter.this.mContext);
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // next screen sees both keys when it reads them in onCreate.
                sharedPref.edit().putString("CouponCodeTitle", (String) couponAdapter.this.couponList.get(position)).apply();
                sharedPref.edit().putString("CouponCode", (String) couponAdapter.this.couponCode.get(position)).apply();
                Intent launchItem = new Intent(couponAdapter.this.mContext, couponCode.class);
                // NEW_TASK is required because the launch goes through the application context.
                launchItem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                couponAdapter.this.mContext.getApplicationContext().startActivity(launchItem);
            }
        });
        return view;
    }
}
