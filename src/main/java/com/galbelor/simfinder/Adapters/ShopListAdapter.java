/*
 * Lists shop offers, each a ";;"-separated record, with one row expanded to show shop and address
 * details, and a call icon that opens the dialer. The constructor keeps the caller's list as given
 * and shows the list or the empty text by its size. getView renders number, plan and price for
 * every row, and the shop and address lines only for the row whose position equals exp_pos.
 */
package com.galbelor.simfinder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbelor.simfinder.R;

import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;
    /**
     * Position of the expanded row; a value outside 0 to count minus one leaves every row
     * collapsed.
     */
    private int exp_pos;
    /**
     * Loaded once in the constructor so each row's call icon string is drawn in that asset font.
     */
    private Typeface tf_awesome;

    public ShopListAdapter(Context context, ArrayList<String> items,
                           int exp_pos, ListView list_view, TextView txt_empty) {
        this.context = context;
        this.items = items;
        this.exp_pos = exp_pos;
        tf_awesome = Typeface.createFromAsset(context.getAssets(),
                "fontawesome.ttf");
        list_view.setVisibility((items.size() > 0 ? View.VISIBLE : View.GONE));
        txt_empty
                .setVisibility((items.size() == 0 ? View.VISIBLE : View.GONE));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Records here carry no parsed id, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = mInflater.inflate(R.layout.view_store, null);
        TextView txt_mobile_details = (TextView) vi
                .findViewById(R.id.txt_mobile_number);
        TextView txt_shop_details = (TextView) vi
                .findViewById(R.id.txt_shop_details);
        TextView txt_address_details = (TextView) vi
                .findViewById(R.id.txt_address_details);
        TextView txt_call = (TextView) vi.findViewById(R.id.txt_call);
        // Both detail lines follow the same test, so they expand and collapse together.
        txt_shop_details.setVisibility((exp_pos == position ? View.VISIBLE
                : View.GONE));
        txt_address_details.setVisibility((exp_pos == position ? View.VISIBLE
                : View.GONE));
        txt_call.setTypeface(tf_awesome);
        txt_call.setText(context.getResources().getString(R.string.icon_call));
        String text = "";
        text += (!getItem(position).toString().split(";;")[2]
                .equalsIgnoreCase("null") ? (getItem(position).toString()
                .split(";;")[2]) + " | " : "");
        text += (!getItem(position).toString().split(";;")[3]
                .equalsIgnoreCase("null") ? (getItem(position).toString()
                .split(";;")[3]) + " | " : "");
        // Field 4 also gets a separator here; the trailing one is always stripped below, whichever
        // fields were skipped.
        text += (!getItem(position).toString().split(";;")[4]
                .equalsIgnoreCase("null") ? (getItem(position).toString()
                .split(";;")[4]) + " | " : "");
        if (text.endsWith(" | "))
            text = text.substring(0, text.length() - 3);
        txt_mobile_details.setText(Html.fromHtml(TextUtils.htmlEncode(getItem(position).toString()
                .split(";;")[1])
                + "<br/>"
                + TextUtils.htmlEncode(text)
                + "<br/>Price:&nbsp;<font color=\"gray\">"
                + TextUtils.htmlEncode(getItem(position).toString().split(";;")[5])
                + "</font><b>₹</b>"));

        // Fields 0, 7 and 8 give shop id, shop name and owner.
        txt_shop_details
                .setText("Shop ID:  "
                        + getItem(position).toString().split(";;")[0]
                        + "\nShop Name:  "
                        + getItem(position).toString().split(";;")[7]
                                .toString() + " \nOwner:  "
                        + getItem(position).toString().split(";;")[8]);
        // Fields 9 and 10 are joined and "null" parts removed: "12 Main St" and "null" give "12
        // Main St,\n ", while "null" and "Pune" give "\n Pune".
        txt_address_details.setText("Address:\n "
                + (getItem(position).toString().split(";;")[9] + ",\n " + getItem(
                        position).toString().split(";;")[10]).replaceAll(
                        "null,", "").replaceAll("null", ""));
        txt_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field 11 may hold several comma-separated numbers; only the first is used, and a
                // first entry of "null" makes the tap do nothing. ACTION_DIAL opens the dialer
                // with the number filled in rather than placing the call.
                if (!getItem(position).toString().split(";;")[11].split(",")[0].equals("null")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"
                            + getItem(position).toString().split(";;")[11]
                            .split(",")[0]));
                    context.startActivity(callIntent);
                }
            }
        });
        return vi;
    }
}
