/*
 * Adapts a list of strings to spinner_row views with the divider hidden, and supplies its own
 * Filter to any widget that asks the adapter for one. items is the same list handed to
 * ArrayAdapter, so the adapter's clear and add calls in the filter change it as well.
 */
package com.galbelor.simfinder.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galbelor.simfinder.R;

import java.util.ArrayList;
import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    ArrayList<String> items = new ArrayList<String>();

    Context context;

    public CustomArrayAdapter(Context context, int spinner_row, ArrayList<String> items) {
        super(context, spinner_row, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_row, parent, false);
        }

        TextView lblName = (TextView) convertView.findViewById(R.id.txt_spinner);

        // Reads the text from items, which is the list the ArrayAdapter base class also changes.
        lblName.setText(items.get(pos).toString());

        View divider_line = convertView.findViewById(R.id.view_spinner_divider_line);
        divider_line.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return custFilter;
    }

    Filter custFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text put back into the input is the result object's toString value.
            return resultValue.toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<String> filterList = (ArrayList<String>) results.values;
            // The current contents are replaced only when the results hold at least one entry.
            // Each entry is added back in order and the views are notified after each add.
            if (results != null && results.count > 0) {
                clear();
                for (String c : filterList) {
                    add(c);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
