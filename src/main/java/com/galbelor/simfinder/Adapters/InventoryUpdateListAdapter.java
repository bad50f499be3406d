/*
 * Backs a list of editable inventory rows. Each item is one text record of at least 13 fields
 * joined by ";;". getView inflates a row, fills seven inputs from fields 1 to 5, 10 and 11, and
 * attaches watchers that write each input's text back into its field on every change. Rows are
 * also kept in views by position, so that clearErrors and ChkErrors can walk them. ChkErrors
 * writes "0" into empty numeric inputs, and through the watchers into the records, so calling it
 * before getList puts those defaults into the shortened records getList builds. A delete icon,
 * shown only when executive_id is "0", asks for confirmation and then hands a request to the
 * activity's callWebService.
 */
package com.galbelor.simfinder.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.SelectActivity;
import com.galbelor.simfinder.Fragments.UpdateInventoryFragment;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class InventoryUpdateListAdapter extends BaseAdapter {
    /**
     * Used only when a delete is confirmed, where it is handed to callWebService along with the
     * request.
     */
    private UpdateInventoryFragment uif;
    /**
     * Field layout by index: 0 is the record id, 1 the mobile number, 2 the provider, 3 the number
     * type, 4 the connection type, 5 the price, 10 the talktime and 11 the data. Fields 6 to 9 and
     * 12 are carried through unchanged. The constructor stores the caller's list itself, not a
     * copy, so the in-place edits made here show in that list too.
     */
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Indexed like items, but it holds only rows that getView has already built. It can be shorter
     * than items while some rows have never been shown.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Typed as SelectActivity rather than Context because ChkVal and callWebService are called on
     * it.
     */
    private SelectActivity context;
    /**
     * Sent as the "vender_id" request parameter, spelled that way, when a number is deleted.
     */
    private String vendor_id;
    /**
     * Sent with the delete request, and it also decides whether the delete icon is shown in each
     * row.
     */
    private String executive_id;

    public InventoryUpdateListAdapter(SelectActivity c, UpdateInventoryFragment uif, ArrayList<String> items, String vendor_id,String executive_id) {
        this.context = c;
        this.uif=uif;
        this.items = items;
        this.vendor_id = vendor_id;
        this.executive_id = executive_id;
    }

    public int getCount() {

        return items.size();
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Field 0 of the record is parsed as the id. For "42;;..." the result is 42. A non-numeric
     * field 0 makes Long.parseLong throw NumberFormatException.
     */
    public long getItemId(int pos) {
        return Long.parseLong(items.get(pos).split(";;")[0]);
    }

    /**
     * The watchers are attached before the fields are filled at the end of this method, so the
     * initial setText calls already run them. pos is final so that every listener created here
     * keeps writing to this same index of items.
     */
    public View getView(final int pos, View inView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and ignores inView. views holds the latest row inflated for
        // each position, replacing the one before, so that clearErrors and ChkErrors reach it by index.
        if (pos < views.size()) views.remove(pos);
        views.add(pos, li.inflate(R.layout.view_inventory_update,null));

        // All seven lookups go through the row just stored in views, which is the same view this
        // method returns.
        final TextInputLayout til_provider = (TextInputLayout) views.get(pos).findViewById(R.id.til_inventory_update_provider);
        final TextInputLayout til_num_type = (TextInputLayout) views.get(pos).findViewById(R.id.til_inventory_update_num_type);
        final TextInputLayout til_conn_type = (TextInputLayout) views.get(pos).findViewById(R.id.til_inventory_update_connection_type);
        final TextInputLayout til_price = (TextInputLayout) views.get(pos).findViewById(R.id.til_inventory_update_price);
        final TextInputLayout til_talktime = (TextInputLayout) views.get(pos).findViewById(R.id.til_inventory_update_talktime);
        final TextInputLayout til_data = (TextInputLayout) views.get(pos).findViewById(R.id.til_inventory_update_data);
        final TextInputLayout til_mobile = (TextInputLayout) views.get(pos).findViewById(R.id.til_inventory_update_mobile_number);
        final TextView del = (TextView) views.get(pos).findViewById(R.id.txt_inventory_update_mobile_delete);

        // Each watcher rewrites its own field in the ";;"-separated item record
        til_mobile.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s;
                String txt = til_mobile.getEditText().getText().toString();
                // The record is split again for each field and rebuilt with field 1 replaced by
                // the current text. For example, "5;;111;;ABC;;..." becomes "5;;1112;;ABC;;..."
                // after a "2" is typed. At least 13 fields must come out of the split, or the
                // index access throws ArrayIndexOutOfBoundsException.
                s = items.get(pos).toString().split(";;")[0] + ";;" +
                        txt + ";;" +
                        items.get(pos).toString().split(";;")[2] + ";;" +
                        items.get(pos).toString().split(";;")[3] + ";;" +
                        items.get(pos).toString().split(";;")[4] + ";;" +
                        items.get(pos).toString().split(";;")[5] + ";;" +
                        items.get(pos).toString().split(";;")[6] + ";;" +
                        items.get(pos).toString().split(";;")[7] + ";;" +
                        items.get(pos).toString().split(";;")[8] + ";;" +
                        items.get(pos).toString().split(";;")[9] + ";;" +
                        items.get(pos).toString().split(";;")[10] + ";;" +
                        items.get(pos).toString().split(";;")[11] + ";;" +
                        items.get(pos).toString().split(";;")[12];
                // Removing and re-adding at the same index replaces the record in place, so the
                // list size and the positions of other rows stay the same.
                items.remove(pos);
                items.add(pos, s);
                // This runs on every keystroke and clears the error state of every row in views,
                // not only this one.
                clearErrors();
            }
        });
        // Same splice as the mobile watcher, but the text goes into field 2, the provider.
        til_provider.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s;
                String txt = til_provider.getEditText().getText().toString();
                s = items.get(pos).toString().split(";;")[0] + ";;" +
                        items.get(pos).toString().split(";;")[1] + ";;" +
                        txt + ";;" +
                        items.get(pos).toString().split(";;")[3] + ";;" +
                        items.get(pos).toString().split(";;")[4] + ";;" +
                        items.get(pos).toString().split(";;")[5] + ";;" +
                        items.get(pos).toString().split(";;")[6] + ";;" +
                        items.get(pos).toString().split(";;")[7] + ";;" +
                        items.get(pos).toString().split(";;")[8] + ";;" +
                        items.get(pos).toString().split(";;")[9] + ";;" +
                        items.get(pos).toString().split(";;")[10] + ";;" +
                        items.get(pos).toString().split(";;")[11] + ";;" +
                        items.get(pos).toString().split(";;")[12];
                items.remove(pos);
                items.add(pos, s);
                clearErrors();
            }
        });
        // Writes the number-type text into field 3 of the record.
        til_num_type.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s;
                String txt = til_num_type.getEditText().getText().toString();
                s = items.get(pos).toString().split(";;")[0] + ";;" +
                        items.get(pos).toString().split(";;")[1] + ";;" +
                        items.get(pos).split(";;")[2] + ";;" +
                        txt + ";;" +
                        items.get(pos).toString().split(";;")[4] + ";;" +
                        items.get(pos).toString().split(";;")[5] + ";;" +
                        items.get(pos).toString().split(";;")[6] + ";;" +
                        items.get(pos).toString().split(";;")[7] + ";;" +
                        items.get(pos).toString().split(";;")[8] + ";;" +
                        items.get(pos).toString().split(";;")[9] + ";;" +
                        items.get(pos).toString().split(";;")[10] + ";;" +
                        items.get(pos).toString().split(";;")[11] + ";;" +
                        items.get(pos).toString().split(";;")[12];
                items.remove(pos);
                items.add(pos, s);
                clearErrors();
            }
        });
        // Writes the connection-type text into field 4 of the record.
        til_conn_type.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s;
                String txt = til_conn_type.getEditText().getText().toString();
                s = items.get(pos).toString().split(";;")[0] + ";;" +
                        items.get(pos).toString().split(";;")[1] + ";;" +
                        items.get(pos).split(";;")[2] + ";;" +
                        items.get(pos).toString().split(";;")[3] + ";;" +
                        txt + ";;" +
                        items.get(pos).toString().split(";;")[5] + ";;" +
                        items.get(pos).toString().split(";;")[6] + ";;" +
                        items.get(pos).toString().split(";;")[7] + ";;" +
                        items.get(pos).toString().split(";;")[8] + ";;" +
                        items.get(pos).toString().split(";;")[9] + ";;" +
                        items.get(pos).toString().split(";;")[10] + ";;" +
                        items.get(pos).toString().split(";;")[11] + ";;" +
                        items.get(pos).toString().split(";;")[12];
                items.remove(pos);
                items.add(pos, s);
                clearErrors();
            }
        });
        // Writes the price text into field 5 of the record.
        til_price.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s;
                String txt = til_price.getEditText().getText().toString();
                s = items.get(pos).toString().split(";;")[0] + ";;" +
                        items.get(pos).toString().split(";;")[1] + ";;" +
                        items.get(pos).split(";;")[2] + ";;" +
                        items.get(pos).toString().split(";;")[3] + ";;" +
                        items.get(pos).toString().split(";;")[4] + ";;" +
                        txt + ";;" +
                        items.get(pos).toString().split(";;")[6] + ";;" +
                        items.get(pos).toString().split(";;")[7] + ";;" +
                        items.get(pos).toString().split(";;")[8] + ";;" +
                        items.get(pos).toString().split(";;")[9] + ";;" +
                        items.get(pos).toString().split(";;")[10] + ";;" +
                        items.get(pos).toString().split(";;")[11] + ";;" +
                        items.get(pos).toString().split(";;")[12];
                items.remove(pos);
                items.add(pos, s);
                clearErrors();
            }
        });
        // Writes the talktime text into field 10. Fields 6 to 9 are only copied and never edited
        // here.
        til_talktime.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s;
                String txt = til_talktime.getEditText().getText().toString();
                s = items.get(pos).toString().split(";;")[0] + ";;" +
                        items.get(pos).toString().split(";;")[1] + ";;" +
                        items.get(pos).split(";;")[2] + ";;" +
                        items.get(pos).toString().split(";;")[3] + ";;" +
                        items.get(pos).toString().split(";;")[4] + ";;" +
                        items.get(pos).toString().split(";;")[5] + ";;" +
                        items.get(pos).toString().split(";;")[6] + ";;" +
                        items.get(pos).toString().split(";;")[7] + ";;" +
                        items.get(pos).toString().split(";;")[8] + ";;" +
                        items.get(pos).toString().split(";;")[9] + ";;" +
                        txt + ";;" +
                        items.get(pos).toString().split(";;")[11] + ";;" +
                        items.get(pos).toString().split(";;")[12];
                items.remove(pos);
                items.add(pos, s);
                clearErrors();
            }
        });
        // Writes the data text into field 11, leaving field 12 as it was.
        til_data.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s;
                String txt = til_data.getEditText().getText().toString();
                s = items.get(pos).toString().split(";;")[0] + ";;" +
                        items.get(pos).toString().split(";;")[1] + ";;" +
                        items.get(pos).split(";;")[2] + ";;" +
                        items.get(pos).toString().split(";;")[3] + ";;" +
                        items.get(pos).toString().split(";;")[4] + ";;" +
                        items.get(pos).toString().split(";;")[5] + ";;" +
                        items.get(pos).toString().split(";;")[6] + ";;" +
                        items.get(pos).toString().split(";;")[7] + ";;" +
                        items.get(pos).toString().split(";;")[8] + ";;" +
                        items.get(pos).toString().split(";;")[9] + ";;" +
                        items.get(pos).toString().split(";;")[10] + ";;" +
                        txt + ";;" +
                        items.get(pos).toString().split(";;")[12];
                items.remove(pos);
                items.add(pos, s);
                clearErrors();
            }
        });
        ((AutoCompleteTextView) til_provider.getEditText()).setAdapter(new CustomArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, arraytoList(context.getResources().getStringArray(R.array.vendor_providers))));
        ((AutoCompleteTextView) til_num_type.getEditText()).setAdapter(new CustomArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, arraytoList(context.getResources().getStringArray(R.array.vendor_num_types))));
        ((AutoCompleteTextView) til_conn_type.getEditText()).setAdapter(new CustomArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, arraytoList(context.getResources().getStringArray(R.array.vendor_connection_types))));
        // Tapping one of the three suggestion fields opens its full dropdown at once, without
        // first typing a prefix.
        View.OnClickListener show = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoCompleteTextView) view).showDropDown();
            }
        };
        til_provider.getEditText().setOnClickListener(show);
        til_num_type.getEditText().setOnClickListener(show);
        til_conn_type.getEditText().setOnClickListener(show);

        // Each setText here runs the matching watcher above. Because provider, number type and
        // connection type are shown in upper case, the record is rewritten with upper-case fields
        // 2 to 4. For example, a stored "abc" in field 2 becomes "ABC" as soon as the row is
        // built.
        til_mobile.getEditText().setText(getItem(pos).toString().split(";;")[1]);
        til_provider.getEditText().setText(getItem(pos).toString().split(";;")[2].toUpperCase());
        til_num_type.getEditText().setText(getItem(pos).toString().split(";;")[3].toUpperCase());
        til_conn_type.getEditText().setText(getItem(pos).toString().split(";;")[4].toUpperCase());
        til_price.getEditText().setText(getItem(pos).toString().split(";;")[5]);
        til_talktime.getEditText().setText(getItem(pos).toString().split(";;")[10]);
        til_data.getEditText().setText(getItem(pos).toString().split(";;")[11]);
        // The delete control is a text glyph drawn with a shared typeface held by MyActivity.
        del.setTypeface(MyActivity.tf_awesome);
        del.setText(R.string.icon_del);

        // The comparison ignores case and expects exactly "0". Any other executive_id hides the
        // icon and takes it out of the layout.
        if(executive_id.equalsIgnoreCase("0"))del.setVisibility(View.VISIBLE);
        else del.setVisibility(View.GONE);

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle("Delete Number From Inventory");
                ab.setMessage("Do you really want to Delete this Number from Inventory?");
                // With cancelable off, only the two buttons can close the dialog.
                ab.setCancelable(false);
                ab.setNegativeButton("Canacel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // On confirm, the three parameters below are handed to the activity with the tag
                // "DeleteInventory". The adapter itself neither removes the item nor refreshes the
                // list.
                ab.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = "https://api.example/sim_finder/wsdeleteinventory.php";
                        RequestParams rp = new RequestParams();
                        rp.add("vender_id", vendor_id);
                        rp.add("executive_id", executive_id);
                        // getItem(pos) is read when the button is pressed, so the id sent is field
                        // 0 of whatever record is at pos at that moment.
                        rp.add("data_id", getItem(pos).toString().split(";;")[0]);
                        context.callWebService(context, uif,rp, url, "DeleteInventory");
                    }
                });
                ab.create().show();
            }
        });

        // Returns the freshly inflated row stored in views at pos.
        return views.get(pos);
    }


    /**
     * Every watcher calls this on each text change, so it resets all seven inputs in every stored
     * row, not just the row being edited. Turning off errorEnabled and setting the error to null
     * together remove both the message and its space.
     */
    public void clearErrors() {
        for (int i = 0; i < views.size(); i++) {
            final TextInputLayout til_provider = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_provider);
            final TextInputLayout til_num_type = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_num_type);
            final TextInputLayout til_conn_type = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_connection_type);
            final TextInputLayout til_price = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_price);
            final TextInputLayout til_talktime = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_talktime);
            final TextInputLayout til_data = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_data);
            final TextInputLayout til_mobile = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_mobile_number);

            til_provider.setErrorEnabled(false);
            til_provider.setError(null);
            til_num_type.setErrorEnabled(false);
            til_num_type.setError(null);
            til_conn_type.setErrorEnabled(false);
            til_conn_type.setError(null);
            til_price.setErrorEnabled(false);
            til_price.setError(null);
            til_talktime.setErrorEnabled(false);
            til_talktime.setError(null);
            til_data.setErrorEnabled(false);
            til_data.setError(null);
            til_mobile.setErrorEnabled(false);
            til_mobile.setError(null);
        }
    }

    /**
     * Copies the resource string array into a new list in the same order to feed the suggestion
     * adapters. An empty array gives an empty list.
     */
    public ArrayList<String> arraytoList(String[] items) {
        ArrayList<String> objects = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            objects.add(items[i]);
        }
        return objects;
    }

    /**
     * Returns true only if every row in views gets past the mobile check. The loop stops at the
     * first row that fails, so later rows are neither checked nor given their "0" defaults. With
     * no rows in views it returns true.
     */
    public boolean ChkErrors() {
        boolean return_val = true;
        for (int i = 0; i < views.size(); i++) {
            final TextInputLayout til_price = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_price);
            final TextInputLayout til_talktime = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_talktime);
            final TextInputLayout til_data = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_data);
            final TextInputLayout til_mobile = (TextInputLayout) views.get(i).findViewById(R.id.til_inventory_update_mobile_number);

            // Empty numeric fields default to "0"
            til_price.getEditText().setText(til_price.getEditText().getText().toString().length()>0?til_price.getEditText().getText().toString():"0");
            til_data.getEditText().setText(til_data.getEditText().getText().toString().length()>0?til_data.getEditText().getText().toString():"0");
            til_talktime.getEditText().setText(til_talktime.getEditText().getText().toString().length()>0?til_talktime.getEditText().getText().toString():"0");

            // Validation of the mobile input is left to the activity's ChkVal, called with the
            // arguments 10 and true. The first row that fails ends the loop.
            if (!context.ChkVal(til_mobile, 10, true)) {
                return_val = false;
                break;
            }
        }
        return return_val;
    }

    /**
     * Builds a new list of eight-field records from fields 0 to 5, 10 and 11 in that order,
     * leaving out fields 6 to 9 and 12. For example, the record
     * "a;;b;;c;;d;;e;;f;;g;;h;;i;;j;;k;;l;;m" gives "a;;b;;c;;d;;e;;f;;k;;l". items itself is left
     * unchanged.
     */
    public ArrayList<String> getList() {
        ArrayList<String> arr=new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            arr.add(items.get(i).toString().split(";;")[0] +";;"+
                items.get(i).split(";;")[1] +";;"+
                items.get(i).split(";;")[2] +";;"+
                items.get(i).split(";;")[3] +";;"+
                items.get(i).split(";;")[4] +";;"+
                items.get(i).split(";;")[5] +";;"+
                items.get(i).split(";;")[10] +";;"+
                items.get(i).split(";;")[11]);
        return arr;
    }
}
