/*
 * Backs a menu spinner whose closed state shows only a menu icon, and whose drop-down rows pair an
 * icon glyph with the entry's text. Both fonts are loaded once in the constructor and applied to
 * newly inflated rows. The drop-down looks up each entry's icon string resource from the entry's
 * own name.
 */
package com.galbelor.simfinder.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbelor.simfinder.R;

public class CustomMenuSpinnerAdapter extends ArrayAdapter<String> {

    Typeface tf, tf_awesome;
    Context context;

    String[] objects;

    public CustomMenuSpinnerAdapter(Context context, int spinner_menu_header, String[] objects) {
        super(context, spinner_menu_header, objects);
        this.context = context;
        this.objects = objects;

        // Fonts are loaded from the app's assets once per adapter, not once per row.
        tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        tf_awesome = Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf");
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View row;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new header row, and the text is always the menu icon whatever the
        // position.
        row = inflater.inflate(R.layout.spinner_menu_header, null);
        TextView txt_header = (TextView) row.findViewById(R.id.txt_menu_spinner_header);
        txt_header.setTypeface(tf_awesome);

        txt_header.setText(R.string.icon_menu);
        return row;
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup viewGroup) {
        View row;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.spinner_menu_row, null);
        TextView txt_logo = (TextView) row.findViewById(R.id.txt_menu_spinner_logo);
        TextView txt_value = (TextView) row.findViewById(R.id.txt_menu_spinner);

        txt_logo.setTypeface(tf_awesome);
        txt_value.setTypeface(tf);

        // Icon string resource is named after the menu entry, e.g. "icon_" + lowercase name without spaces
        int resId = context.getResources().getIdentifier("icon_"
                + objects[pos].toLowerCase().replaceAll(" ", ""), "string", context.getPackageName());

        // The glyph font makes the looked-up string draw as an icon beside the entry's plain text.
        txt_logo.setText(context.getResources().getString(resId));
        txt_value.setText(objects[pos]);
        return row;
    }
}
