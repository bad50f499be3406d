/*
 * Filters ";;"-separated stock records for a report list and renders each as a row. The
 * constructor keeps records whose status matches the type and whose field 2 matches the provider,
 * then collects those whose lower-cased field 7 contains the search text. The count, item and id
 * methods read that search subset whenever the search text is non-empty, and getView builds the
 * number, plan, price and, for non-Inventory types, customer and status lines from the chosen
 * record.
 */
package com.galbelor.simfinder.Adapters;

import android.content.Context;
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

public class ReportListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items,searchItems;
    private String search;
    /**
     * False only for type "Inventory"; it decides both the kept status and whether the customer
     * line shows.
     */
    private boolean isSold;

    public ReportListAdapter(Context context, ArrayList<String> items,
                             String type, String search, String provider ,ListView list_view, TextView txt_empty) {
        this.items = new ArrayList<String>();
        this.searchItems = new ArrayList<String>();
        this.context = context;
        this.search = search;
        this.isSold = !type.equalsIgnoreCase("Inventory");
        String current_status = !isSold ? "available":"old";
        for (int i = 0; i < items.size(); i++) {
            // Status is the record's last field and is matched by substring, so "available" or
            // "old" anywhere in it is enough.
            if(items.get(i).split(";;")[items.get(i).split(";;").length-1].contains(current_status)) {
                // "All" skips the provider test; any other value must equal field 2, ignoring
                // case.
                if(provider.equalsIgnoreCase("All") || (!provider.equalsIgnoreCase("All") &&items.get(i).toString().split(";;")[2].equalsIgnoreCase(provider)))
                    this.items.add(items.get(i));
            }
        }
        // Search if any
        if (this.search.length() > 0 && items.size() > 0)
            for (int i = 0; i < this.items.size(); i++)
                if (this.items.get(i).toString().split(";;")[7].toLowerCase()
                        .contains(this.search))
                    searchItems.add(this.items.get(i));
        // Field 7 is the customer name; search "ram" matches "ram kumar" in field 7. The list
        // shows only if filtered records exist and any search found one; the empty text takes the
        // opposite state.
        list_view.setVisibility((this.items.size() > 0 && (search.length() == 0 || (search.length() > 0 && searchItems.size() > 0))) ? View.VISIBLE : View.GONE);
        txt_empty.setVisibility((this.items.size() == 0 || (search.length() > 0 && searchItems.size() == 0)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCount() {
        return (search.length() > 0 ? searchItems.size() : items.size());
    }

    @Override
    public Object getItem(int position) {
        return (search.length() > 0 ? searchItems.get(position) : items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id comes from field 0 of the same list getItem reads, so a non-numeric first field
        // throws here.
        return (search.length() > 0 ? Long.parseLong(searchItems.get(position).split(";;")[0]) : Long.parseLong(items.get(position).split(";;")[0]));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = mInflater.inflate(R.layout.view_number, null);
        TextView txt_mobile_details = (TextView) vi.findViewById(R.id.txt_vendor_mobile_number);
        TextView txt_customer_details = (TextView) vi.findViewById(R.id.txt_vendor_customer_details);
        String text = "";
        // With "Jio", "4G" and "null" in fields 2 to 4 this builds "Jio | 4G | ", which the trim
        // below turns into "Jio | 4G".
        text += (!getItem(position).toString().split(";;")[2].equalsIgnoreCase("null") ? (getItem(position).toString().split(";;")[2]) + " | " : "");
        text += (!getItem(position).toString().split(";;")[3].equalsIgnoreCase("null") ? (getItem(position).toString().split(";;")[3]) + " | " : "");
        text += (!getItem(position).toString().split(";;")[4].equalsIgnoreCase("null") ? (getItem(position).toString().split(";;")[4]) : "");
        if (text.endsWith(" | "))
            text = text.substring(0, text.length() - 3);
        // Only the fixed tags are markup; every record field is escaped first.
        txt_mobile_details.setText(Html.fromHtml(TextUtils.htmlEncode(getItem(position).toString().split(";;")[1]) + "<br/>" + TextUtils.htmlEncode(text) + "<br/>Price:&nbsp;<font color=\"gray\">" + TextUtils.htmlEncode(getItem(position).toString().split(";;")[5]) + "</font><b>₹</b>"));
        txt_customer_details.setVisibility((isSold ? View.VISIBLE : View.GONE));
        // Status is the last element of the split; String.split drops trailing empty strings, so a
        // record ending in ";;" shows its last non-empty field.
        txt_customer_details.setText("Customer: "+getItem(position).toString().split(";;")[7]+"\nStatus: "+getItem(position).toString().split(";;")[getItem(position).toString().split(";;").length-1].toUpperCase());
        return vi;
    }
}
