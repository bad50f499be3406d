/*
 * Backs a spinner of string options whose entries are either plain text or "id;label" pairs. The
 * closed view shows the chosen label in white bold type, with a dropdown glyph and a white
 * divider. Drop-down rows show only the label, with a divider between entries. In both views, text
 * without ";" has each "ALL" replaced by "ALL SERVICE PROVIDERS".
 */
package com.galbelor.simfinder.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbelor.simfinder.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    Typeface tf, tf_awesome, tf_bold;
    Context context;

    String[] objects;

    public CustomSpinnerAdapter(Context context, int spinner_row, String[] objects) {
        super(context, spinner_row, objects);
        this.context = context;
        this.objects = objects;

        tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        tf_bold = Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf");
        tf_awesome = Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf");
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View row;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh spinner_row is inflated on each call, so the styling below is applied to every
        // header row.
        row = inflater.inflate(R.layout.spinner_row, null);
        TextView txt_header_value = (TextView) row.findViewById(R.id.txt_spinner);
        TextView txt_header_sym = (TextView) row.findViewById(R.id.txt_spinner_header_symbol);

        View divider_line = row.findViewById(R.id.view_spinner_divider_line);
        // The divider is made white and visible in the closed view, while the drop-down rows
        // decide their divider by position.
        divider_line.setBackgroundResource(R.color.white);
        divider_line.setVisibility(View.VISIBLE);

        txt_header_value.setTypeface(tf_bold);
        txt_header_value.setTextColor(Color.WHITE);

        txt_header_sym.setTypeface(tf_awesome);
        txt_header_sym.setText(R.string.icon_dropdown);
        txt_header_sym.setVisibility(View.VISIBLE);

        // Entries in "id;label" form show only the label
        if (objects[pos].toString().contains(";")) {
            // For example, "3;Prepaid" splits into "3" and "Prepaid", and only "Prepaid" is shown.
            txt_header_value.setText(objects[pos].toString().split(";")[1]);
        } else {
            // A value of "ALL" is shown as "ALL SERVICE PROVIDERS". Text without "ALL" is shown
            // unchanged.
            txt_header_value.setText(objects[pos].toString().replaceAll("ALL", "ALL SERVICE PROVIDERS"));
        }
        return row;
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup viewGroup) {
        View row;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.spinner_row, null);
        TextView txt_value = (TextView) row.findViewById(R.id.txt_spinner);

        View symbol = row.findViewById(R.id.txt_spinner_header_symbol);
        // Drop-down rows hide the dropdown glyph that the header row shows.
        symbol.setVisibility(View.GONE);

        // No divider below the last entry
        View divider_line = row.findViewById(R.id.view_spinner_divider_line);
        // With 4 entries, positions 0 to 2 show a divider and position 3 does not.
        divider_line.setVisibility(pos < getCount() - 1 ? View.VISIBLE : View.GONE);

        if (objects[pos].toString().contains(";")) {
            txt_value.setText(objects[pos].toString().split(";")[1]);
        } else {
            txt_value.setText(objects[pos].toString().replaceAll("ALL", "ALL SERVICE PROVIDERS"));
        }
        return row;
    }
}
