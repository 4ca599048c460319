/*
 * Binds each saved watch-list item to a list row and wires the row's taps. Each row shows the
 * item's image, title, price, rating and a price-trend arrow. Row values come from the RowItem
 * list, but the SKU for a row is looked up by the same position in the JSON SKU list kept in
 * default shared preferences, so that list and the adapter's items must stay in the same order and
 * length. Tapping the image or title opens the stored cart address for that SKU, and the history
 * button opens ItemPage. Delete removes the entry from both the saved SKU list and the navigation
 * screen's adapter.
 */
package com.dalvatia.pricewatchbestbuy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    Context context;
    /**
     * SKU of the row most recently bound; each click handler looks up its own SKU from preferences
     * again instead of using this field.
     */
    String sku;

    public CustomListViewAdapter(Context context, int resourceId,
                                 List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        ImageView imageView;
        TextView txtTitle;
        ImageView priceUpArrow;
        ImageView priceDownArrow;
        TextView txtPrice;
        RatingBar txtRating;
        ImageView deleteBttn;
        Button priceHistoryBttn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
        // when a new row is inflated.
        ViewHolder holder = null;
        RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.icon);
            holder.txtTitle = convertView.findViewById(R.id.title);
            holder.txtPrice = convertView.findViewById(R.id.price);
            holder.priceDownArrow = convertView.findViewById(R.id.price_down);
            holder.priceUpArrow = convertView.findViewById(R.id.price_up);
            holder.txtRating = convertView.findViewById(R.id.ratingBar);
            holder.deleteBttn = convertView.findViewById(R.id.imageButton);
            holder.priceHistoryBttn = convertView.findViewById(R.id.priceHistory);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // If the image load throws or fails, the row falls back to a bundled placeholder instead of
        // failing the whole row.
        try {
            Glide.with(context).load(rowItem.getImageId()).error(R.drawable.photo).into(holder.imageView);
        } catch (Exception e){
            holder.imageView.setBackgroundResource(R.drawable.photo);
        }

        holder.txtTitle.setText(rowItem.getTitle());
        holder.txtPrice.setText(rowItem.getPrice());
        holder.txtRating.setRating(rowItem.getRating());
        // The delete handler reads this tag at click time, so a recycled row uses the position it
        // was last bound to.
        holder.deleteBttn.setTag(position);

        // The saved SKU list must hold an entry at every adapter position; the trend-icon key
        // below is built from the SKU found there.
        ArrayList<String> watchListSKU = getArrayList("watchListSKU");
        sku = watchListSKU.get(position);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // MyJobService writes PriceDownArrow or PriceUpArrow under this key, and with nothing
        // stored both arrows are hidden; any other stored value leaves the arrows as the recycled
        // row last had them.
        String priceUpDownIcon = preferences.getString("PriceUpDownIcon" + sku, "NoIcon");
        if (priceUpDownIcon != null){
        switch (priceUpDownIcon) {
            case "NoIcon":
                holder.priceUpArrow.setVisibility(View.GONE);
                holder.priceDownArrow.setVisibility(View.GONE);
                break;
            case "PriceUpArrow":
                holder.priceDownArrow.setVisibility(View.GONE);
                holder.priceUpArrow.setVisibility(View.VISIBLE);
                break;
            case "PriceDownArrow":
                holder.priceUpArrow.setVisibility(View.GONE);
                holder.priceDownArrow.setVisibility(View.VISIBLE);
                break;
        }
        }

        // Opens the cart address stored for this SKU with ACTION_VIEW, falling back to the store's
        // home page when none is stored; NEW_TASK is needed because the activity is started from
        // the application context, and a failed start, such as no app to handle the address, is
        // ignored.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> watchListSKU = getArrayList("watchListSKU");
                String sku = watchListSKU.get(position);
                String url;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                url = preferences.getString("itemAffiliateAddCartUrl" + sku, "https://www.bestbuy.com");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // Same action as tapping the image.
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> watchListSKU = getArrayList("watchListSKU");
                String sku = watchListSKU.get(position);
                String url;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                url = preferences.getString("itemAffiliateAddCartUrl" + sku, "https://www.bestbuy.com");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // Hands the SKU to ItemPage through the SelectedItemPageSKU preference, then finishes the
        // hosting activity, so the context given to this adapter must be an Activity.
        holder.priceHistoryBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> watchListSKU = getArrayList("watchListSKU");
                String sku = watchListSKU.get(position);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                preferences.edit().putString("SelectedItemPageSKU", sku).apply();

                Intent intent = new Intent(getContext(), ItemPage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(intent);
                ((Activity) context).finish();

            }
        });

        holder.deleteBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Asks for confirmation first; only the Yes button changes anything.
                new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_menu_delete)
                        .setTitle("Delete Item?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Example: confirming on the row at position 2 removes index 2
                                // from the saved SKU list and item 2 from the navigation adapter,
                                // keeping the two in step; when the list becomes empty the
                                // no-items view is shown.
                                int position = (int) v.getTag();
                                ArrayList<String> watchListSKU = getArrayList("watchListSKU");
                                watchListSKU.remove(position);
                                saveArrayList(watchListSKU, "watchListSKU");
                                MainNavigation.adapter.remove(MainNavigation.adapter.getItem(position));
                                if (watchListSKU.size() == 0)
                                    MainNavigation.noWatchListItems.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        return convertView;
    }

    /**
     * Stores the list as a JSON array string under key; apply writes to disk asynchronously.
     */
    public void saveArrayList(ArrayList list, String key){
        SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reads back a list written by saveArrayList; when the key is absent Gson is given null and
     * the method returns null.
     */
    public ArrayList getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
