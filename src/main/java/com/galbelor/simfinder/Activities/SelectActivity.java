/*
 * Lists phone-number records for the user id stored in preferences, filtered by tab (Inventory or
 * Customers), search text and service provider, and opens fragments to add or update inventory and
 * to add, update or delete customer details. Each record lives in the static numbers list as one
 * string of thirteen fields joined by ";;", with the id first. Every change rebuilds a
 * NumberListAdapter from that list plus the current tab, search text and provider. onCreate wires
 * the views, asks the server for the numbers and builds the tabs, and replies come back through
 * onSuccess, which replaces, appends or patches records according to the request tag. Fragments go
 * onto the back stack, and onBackPressed pops them and restores the list screen.
 */
package com.galbelor.simfinder.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelor.simfinder.Adapters.CustomSpinnerAdapter;
import com.galbelor.simfinder.Adapters.NumberListAdapter;
import com.galbelor.simfinder.Fragments.AddCustomerFragment;
import com.galbelor.simfinder.Fragments.AddInventoryFragment;
import com.galbelor.simfinder.Fragments.UpdateInventoryFragment;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses pref, tf_awesome, setActionBar, callWebService, ChkNull, toString(ArrayList) and
 * toCommaStr, which it inherits from MyActivity.
 */
public class SelectActivity extends MyActivity {

    public TextView add_inventory;
    public LinearLayout ll_tabs;
    public EditText edit_search;
    public Spinner spin_provider;
    public ListView list_numbers;
    public TextView empty;

    /**
     * Field order in each record: id, mobile_no, service_provider, number_type, connection_type,
     * price, valid_till, customer_name, doc_submit, doc_number, talktime, data, status. It is
     * static, so every instance of this activity shares it, and it is rebuilt or patched only in
     * onSuccess and del_id.
     */
    public static ArrayList<String> numbers = new ArrayList<String>();
    /**
     * Ids picked for deletion. They are filled just before the delete request is sent and read
     * again when its reply arrives, so they must not change while that request is in flight.
     */
    public static ArrayList<String> dels = new ArrayList<String>();
    /**
     * Id (field 0) of the last clicked row. The single-customer reply branch of onSuccess needs it
     * to find the record to patch, and an empty value there leads to "Invalid Data!".
     */
    public static String sel_id = "";
    /**
     * Holds the clicked tab's tag in lowercase ("inventory" or "customers"). Every comparison uses
     * equalsIgnoreCase, so it still matches the capitalised literals.
     */
    public static String sel_tab = "Inventory";

    /**
     * Set true while the multi-select action bar is up and false when it is destroyed.
     */
    public static boolean isActionMode = false;
    public static boolean ishowmenu = false;

    /**
     * Holds the active multi-select mode from the moment the delete is confirmed until the
     * DeleteCustomers reply finishes it and sets this back to null.
     */
    ActionMode Mode = null;
    /**
     * Kept in a field so onBackPressed can attach the same watcher to the search field after the
     * action bar is set up again.
     */
    TextWatcher search_watcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        setActionBar(this, "Select Number");
        edit_search = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.edit_cust_action_search);
        spin_provider = (Spinner) findViewById(R.id.spin_vendor_number_service_provider);
        add_inventory = (TextView) findViewById(R.id.txt_vendor_number_add_inventory);
        ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
        list_numbers = (ListView) findViewById(R.id.list_vendor_numbers);
        empty = (TextView) findViewById(R.id.txt_vendor_number_list_empty);
        // The provider list comes from the providers string array, and the selected entry's text
        // is passed to every adapter as the provider filter.
        spin_provider.setAdapter(new CustomSpinnerAdapter(SelectActivity.this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.providers)));
        spin_provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a provider rebuilds the adapter, so the filter takes effect straight
                // away.
                list_numbers.setAdapter(new NumberListAdapter(SelectActivity.this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The icon font is set before the glyph text, so R.string.icon_add draws as an icon.
        add_inventory.setTypeface(tf_awesome);
        add_inventory.setText(R.string.icon_add);
        add_inventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActionBar(SelectActivity.this, "Add Inventory");
                Bundle b = new Bundle();
                // The user id from preferences goes out as "vender_id", and a missing executive_id
                // falls back to "0". The same pair of arguments is passed to every fragment and
                // request in this class.
                b.putString("vender_id", pref.getString("user_id", ""));
                b.putString("executive_id", pref.getString("executive_id", "0"));
                b.putString("vals", "");
                AddInventoryFragment aif = new AddInventoryFragment();
                aif.setArguments(b);
                // Fragments are added on top of the list, not swapped in, and pushed with a
                // back-stack name. That back stack is what onBackPressed and onSuccess check to
                // decide whether to pop.
                getSupportFragmentManager().beginTransaction().add(R.id.frag_container, aif, "Add Inventory").addToBackStack("Add Inventory").commit();
            }
        });
        // First fill of the list, which is empty until the getVendorNumbers reply arrives.
        list_numbers.setAdapter(new NumberListAdapter(SelectActivity.this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
        edit_search.addTextChangedListener(search_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit to the search text builds a fresh adapter with the new text, rather
                // than filtering the existing one.
                list_numbers.setAdapter(new NumberListAdapter(SelectActivity.this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
            }
        });
        list_numbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                // The id is the text before the first ";;" in the adapter item. For an item
                // "42;;98...;;..." this gives "42".
                sel_id = list_numbers.getAdapter().getItem(pos).toString().split(";;")[0];
                // The Inventory tab shows a three-way chooser, while the Customers tab goes
                // straight to the update form.
                if (sel_tab.equalsIgnoreCase("Inventory")) {
                    String[] items = {"Update Inventory", "Add New Customer", "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectActivity.this);
                    // Not cancelable, so the dialog closes only through one of its three items.
                    builder.setCancelable(false);
                    builder.setTitle("Choose Action");

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Index 0 is "Update Inventory" and index 1 is "Add New Customer".
                            // Index 2 ("Cancel") matches no case and just falls through to the
                            // dismiss.
                            switch (i) {
                                case 0:
                                    setActionBar(SelectActivity.this, "Update Inventory");
                                    Bundle b1 = new Bundle();
                                    b1.putString("vender_id", pref.getString("user_id", ""));
                                    b1.putString("executive_id", pref.getString("executive_id", "0"));
                                    ArrayList<String> sels = new ArrayList<String>();
                                    sels.add(list_numbers.getAdapter().getItem(pos).toString());
                                    // UpdateInventoryFragment gets its record wrapped in a
                                    // one-element list turned into a string, the same form the
                                    // multi-select update uses, so it can handle one or many
                                    // records.
                                    b1.putString("vals", SelectActivity.this.toString(sels));
                                    UpdateInventoryFragment uif = new UpdateInventoryFragment();
                                    uif.setArguments(b1);
                                    getSupportFragmentManager().beginTransaction().add(R.id.frag_container, uif, "Update Inventory").addToBackStack("Update Inventory").commit();
                                    break;
                                case 1:
                                    setActionBar(SelectActivity.this, "Add New Customer");
                                    Bundle b = new Bundle();
                                    b.putString("vender_id", pref.getString("user_id", ""));
                                    b.putString("executive_id", pref.getString("executive_id", "0"));
                                    // AddCustomerFragment gets the raw record string plus "act",
                                    // which is "Add" here and "Update" from the Customers tab.
                                    b.putString("vals", list_numbers.getAdapter().getItem(pos).toString());
                                    b.putString("act", "Add");
                                    AddCustomerFragment acf = new AddCustomerFragment();
                                    acf.setArguments(b);
                                    getSupportFragmentManager().beginTransaction().add(R.id.frag_container, acf, "Add Customer").addToBackStack("Add Customer").commit();
                                    break;
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                } else if(sel_tab.equalsIgnoreCase("Customers")) {
                    setActionBar(SelectActivity.this, "Update Customer Details");
                    Bundle b = new Bundle();
                    b.putString("vender_id", pref.getString("user_id", ""));
                    b.putString("executive_id", pref.getString("executive_id", "0"));
                    b.putString("vals", list_numbers.getAdapter().getItem(pos).toString());
                    b.putString("act", "Update");
                    AddCustomerFragment acf = new AddCustomerFragment();
                    acf.setArguments(b);
                    getSupportFragmentManager().beginTransaction().add(R.id.frag_container, acf, "Update Customer").addToBackStack("Update Customer").commit();
                }
            }
        });
        // Long-press multi-select. One action item with id 100 reads "Update" on the Inventory tab
        // and "Delete" on the Customers tab.
        list_numbers.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title shows the live count, for example "3 Selected".
                mode.setTitle(list_numbers.getCheckedItemCount() + " Selected");
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(1, 100, 100, sel_tab.equalsIgnoreCase("Inventory") ? "Update" : "Delete").
                        setIcon(sel_tab.equalsIgnoreCase("Inventory") ? R.drawable.update : R.drawable.del)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed, so the item added
                // in onCreateActionMode stays as it is.
                isActionMode = true;
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                if (item.getItemId() == 100 && sel_tab.equalsIgnoreCase("Inventory")) {
                    SparseBooleanArray selected = list_numbers.getCheckedItemPositions();
                    ArrayList<String> sels = new ArrayList<String>();
                    // The checked positions are walked from last to first, and only entries whose
                    // value is true are taken (the array can also hold unchecked positions). So
                    // sels lists the records in reverse order of their positions: positions 1 and
                    // 4 give [item4, item1].
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            sels.add(list_numbers.getAdapter().getItem(selected.keyAt(i)).toString());
                        }
                    }
                    setActionBar(SelectActivity.this, "Update Inventory");
                    Bundle b1 = new Bundle();
                    b1.putString("vender_id", pref.getString("user_id", ""));
                    b1.putString("executive_id", pref.getString("executive_id", "0"));
                    b1.putString("vals", SelectActivity.this.toString(sels));
                    UpdateInventoryFragment uif = new UpdateInventoryFragment();
                    uif.setArguments(b1);
                    getSupportFragmentManager().beginTransaction().add(R.id.frag_container, uif, "Update Inventory").addToBackStack("Update Inventory").commit();
                    // The mode is finished as soon as the update fragment is pushed. A delete
                    // leaves it open until the server confirms.
                    mode.finish();
                } else if (item.getItemId() == 100 && sel_tab.equalsIgnoreCase("Customers")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectActivity.this);
                    // Captured as final so the positive-button listener can read the selection
                    // after the dialog returns.
                    final SparseBooleanArray selected = list_numbers.getCheckedItemPositions();
                    builder.setTitle("Delete Selected Customer Details");
                    builder.setMessage("Do you really want to Delete Selected Customer Details ?");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // dels is rebuilt from the selection on every confirmed delete,
                            // holding only each record's id (field 0).
                            dels.clear();
                            for (int j = selected.size() - 1; j >= 0; j--) {
                                if (selected.valueAt(j)) {
                                    dels.add(list_numbers.getAdapter().getItem(selected.keyAt(j)).toString().split(";;")[0]);
                                }
                            }
                            // The mode is kept so the DeleteCustomers branch of onSuccess can
                            // finish it once the server confirms.
                            Mode = mode;
                            String Url = "https://api.example/sim_finder/wsdeletecustomers.php";
                            RequestParams params = new RequestParams();
                            // The selected ids go in the single parameter data_ids.
                            params.add("data_ids", toCommaStr(dels));
                            params.add("vender_id", pref.getString("user_id", ""));
                            params.add("executive_id", pref.getString("executive_id", "0"));
                            callWebService(SelectActivity.this, null, params, Url, "DeleteCustomers");

                        }
                    });
                    builder.create().show();
                }
                // Reports the click as handled for item 100 on either tab, even when neither
                // branch ran.
                return item.getItemId() == 100;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

                // Only the flag is cleared here. The checked positions stay as the list view keeps
                // them.
                isActionMode = false;
            }
        });
        // Requests the full record list. The reply reaches onSuccess under the tag
        // "getVendorNumbers" and replaces numbers.
        String Url = "https://api.example/sim_finder/wsnumberslist.php";
        RequestParams params = new RequestParams();
        params.add("vender_id", pref.getString("user_id", ""));
        callWebService(this, null, params, Url, "getVendorNumbers");
        // Runs last, because the synthetic click on the first tab uses list_numbers, add_inventory
        // and spin_provider, which must already be bound.
        setTabs();
    }


    /**
     * Builds the two tab views in ll_tabs and selects Inventory. Clearing ll_tabs first means
     * calling it again does not add duplicate tabs.
     */
    public void setTabs() {
        String[] tabs = {"Inventory", "Customers"};
        ll_tabs.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(this);
            // A weight of 1 on each tab splits the row evenly between the two.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_5);
            llp.gravity = Gravity.CENTER_VERTICAL;
            tab.setLayoutParams(llp);
            tab.setBackgroundResource(R.color.colorPrimary);
            tab.setPadding(padding, padding, padding, padding);
            // The view id is just the loop index (0 or 1). The tag is what click handling reads.
            tab.setId(i);
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setGravity(Gravity.CENTER);
            tab.setText(i == 0 ? "Inventory" : "Customers");
            // The tag becomes "inventory" or "customers", and the click listener copies it into
            // sel_tab.
            tab.setTag(tabs[i].toLowerCase().replaceAll(" ", "_"));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sel_tab = view.getTag().toString();
                    // Every tab is restyled as unselected before the clicked one gets the
                    // transparent background, primary text colour and bold face.
                    resetTabs();
                    view.setBackgroundResource(android.R.color.transparent);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorPrimary));
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view).setTypeface(Typeface.DEFAULT_BOLD);
                    // The add-inventory button shows only on the Inventory tab.
                    add_inventory.setVisibility(sel_tab.equalsIgnoreCase("Inventory") ? View.VISIBLE : View.GONE);
                    list_numbers.setAdapter(new NumberListAdapter(SelectActivity.this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));

                }
            });
            ll_tabs.addView(tab);
            // Clicking child 0 selects Inventory and rebuilds the adapter. Because this sits
            // inside the loop, it runs once for each tab added, each time on the first tab.
            ll_tabs.getChildAt(0).performClick();
        }
    }

    /**
     * Gives every tab the primary background, white 16sp text and the default typeface.
     */
    public void resetTabs() {
        for (int i = 0; i < ll_tabs.getChildCount(); i++) {
            ll_tabs.getChildAt(i).setBackgroundResource(R.color.colorPrimary);
            ((TextView) ll_tabs.getChildAt(i)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) ll_tabs.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ((TextView) ll_tabs.getChildAt(i)).setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onBackPressed() {
        // With a fragment open, Back closes it and restores the list screen. Otherwise the
        // activity handles Back normally.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Hides the keyboard first while a view still has focus, so it does not stay open over
            // the list.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            // Only the top entry is popped, so with several fragments stacked each Back press
            // removes one.
            getSupportFragmentManager().popBackStack();
            setActionBar(this, "Select Number");
            // After the action bar title goes back to "Select Number", the search field is looked
            // up again and the kept watcher attached, so typing keeps filtering.
            edit_search = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.edit_cust_action_search);
            edit_search.addTextChangedListener(search_watcher);
            // Redraws with current data, which may have changed while the fragment was open.
            resetAdapter();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles every server reply, choosing a branch by tag. Each branch acts only when the JSON
     * "Key" is "1", and a JSONException is printed and otherwise ignored. Which branch runs
     * depends on order: "DeleteCustomers" does not end in "Customer", so it skips the
     * single-customer branch and reaches the last one.
     */
    @Override
    public void onSuccess(String response, String tag) {
        if (response != null && tag.equalsIgnoreCase("getVendorNumbers")) {
            // An open fragment is closed first, so the refreshed list is shown on the main screen.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                onBackPressed();
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                if (jobj.getString("Key").equals("1")) {
                    // Cleared only after Key "1" is confirmed, so a failed reply keeps the old
                    // records.
                    numbers.clear();
                    JSONArray jarray = new JSONArray(jobj.getString("DATA"));

                    // Each DATA entry is flattened into one ";;" record. ChkNull gets a fallback
                    // per field, "null" for text fields, "0" for price, talktime and data, and ""
                    // for status, so every record has all thirteen positions.
                    for (int i = 0; i < jarray.length(); i++) {
                        //"id";;"mobile_no";;"service_provider";;"number_type";;"connection_type";;"price";;"valid_till";;"customer_name";;"doc_submit";;"doc_number";;"talktime";;"data";;"status"
                        numbers.add(ChkNull(jarray.getJSONObject(i), "id", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "mobile_no", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "service_provider", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "number_type", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "connection_type", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "price", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "valid_till", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "customer_name", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "doc_submit", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "doc_number", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "talktime", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "data", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "status", ""));
                    }
                    list_numbers.setAdapter(new NumberListAdapter(this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null && tag.equalsIgnoreCase("AddInventory")) {
            // AddInventory appends the returned records to the end of numbers and does not remove
            // existing ones.
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                if (jobj.getString("Key").equals("1")) {
                    JSONArray jarray = new JSONArray(jobj.getString("DATA"));
                    // The fragment is popped before the new records are added. onBackPressed
                    // redraws once, and the setAdapter below redraws again with them included.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        onBackPressed();
                    for (int i = 0; i < jarray.length(); i++) {
                        numbers.add(ChkNull(jarray.getJSONObject(i), "id", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "mobile_no", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "service_provider", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "number_type", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "connection_type", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "price", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "valid_till", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "customer_name", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "doc_submit", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "doc_number", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "talktime", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "data", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "status", ""));
                    }
                    list_numbers.setAdapter(new NumberListAdapter(this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null && tag.equalsIgnoreCase("UpdateInventory")) {
            // UpdateInventory replaces records in place by matching id.
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                if (jobj.getString("Key").equals("1")) {
                    JSONArray jarray = new JSONArray(jobj.getString("DATA"));

                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        onBackPressed();
                    for (int i = 0; i < jarray.length(); i++) {
                        String s = ChkNull(jarray.getJSONObject(i), "id", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "mobile_no", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "service_provider", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "number_type", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "connection_type", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "price", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "valid_till", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "customer_name", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "doc_submit", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "doc_number", "null") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "talktime", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "data", "0") + ";;" +
                                ChkNull(jarray.getJSONObject(i), "status", "");
                        // Only the first record with the same id (case-insensitive) is swapped at
                        // its own index, so the order is kept. Returned ids with no match are
                        // dropped.
                        for (int j = 0; j < numbers.size(); j++) {
                            if (numbers.get(j).toString().split(";;")[0].equalsIgnoreCase(s.split(";;")[0])) {
                                numbers.remove(j);
                                numbers.add(j, s);
                                break;
                            }
                        }
                    }

                    list_numbers.setAdapter(new NumberListAdapter(this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null && tag.endsWith("Customer")) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                // Needs sel_id from the last row click. Without it, or when Key is not "1", the
                // branch shows "Invalid Data!".
                if (jobj.getString("Key").equals("1") && !sel_id.equals("")) {
                    JSONObject jdata = new JSONObject(jobj.getString("DATA"));
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        onBackPressed();
                    // Fields 0 to 6 (id through valid_till) are copied from the existing record,
                    // and fields 7 to 12 are taken from the reply, so only the customer part
                    // changes.
                    for (int i = 0; i < numbers.size(); i++) {
                        if (numbers.get(i).toString().split(";;")[0].equalsIgnoreCase(sel_id)) {
                            //"id";;"mobile_no";;"service_provider";;"number_type";;"connection_type";;"price";;"valid_till";;"customer_name";;"doc_submit";;"doc_number";;"talktime";;"data";;"status"
                            String s = numbers.get(i).toString().split(";;")[0] + ";;" +
                                    numbers.get(i).toString().split(";;")[1] + ";;" +
                                    numbers.get(i).toString().split(";;")[2] + ";;" +
                                    numbers.get(i).toString().split(";;")[3] + ";;" +
                                    numbers.get(i).toString().split(";;")[4] + ";;" +
                                    numbers.get(i).toString().split(";;")[5] + ";;" +
                                    numbers.get(i).toString().split(";;")[6] + ";;" +
                                    ChkNull(jdata, "customer_name", "null") + ";;" +
                                    ChkNull(jdata, "doc_submit", "null") + ";;" +
                                    ChkNull(jdata, "doc_number", "null") + ";;" +
                                    ChkNull(jdata, "talktime", "0") + ";;" +
                                    ChkNull(jdata, "data", "0") + ";;" +
                                    ChkNull(jdata, "status", "");
                            numbers.remove(i);
                            numbers.add(i, s);
                            break;
                        }
                    }
                    list_numbers.setAdapter(new NumberListAdapter(this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
                    // The verb comes from the tag. "AddCustomer" becomes "Add" and then "Added",
                    // and "UpdateCustomer" becomes "Update", then "Updat" after every "e" is
                    // removed, and then "Updated".
                    Toast.makeText(this, "Customer Details " + tag.replaceAll("Customer", "").replaceAll("e", "") + "ed Successfully!!!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(SelectActivity.this, "Invalid Data!", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null && tag.endsWith("DeleteCustomers")) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                // An empty dels counts as a failure, so Mode.finish is reached only after the
                // positive button has filled dels and stored Mode.
                if (jobj.getString("Key").equals("1") && dels.size() > 0) {
                    // Closing the multi-select mode here clears the action bar only once the
                    // server has accepted the delete.
                    Mode.finish();
                    Mode = null;
                    // Each deleted id is cleared locally with del_id, which leaves the records
                    // themselves in the list.
                    for (int i = 0; i < dels.size(); i++) {
                        del_id(dels.get(i));
                    }

                    list_numbers.setAdapter(new NumberListAdapter(this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
                    Toast.makeText(SelectActivity.this, "Customer Details Deleted Successfully!!!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(SelectActivity.this, "Invalid Data!", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the customer part of every record whose id matches (case-insensitive), and does not
     * stop at the first match. Fields 0 to 6 are kept, fields 7 to 9 become "null", talktime and
     * data become "0", and status becomes "available". For example
     * "7;;m;;p;;t;;c;;10;;v;;Ann;;yes;;D1;;5;;2;;sold" becomes
     * "7;;m;;p;;t;;c;;10;;v;;null;;null;;null;;0;;0;;available".
     */
    public void del_id(String id) {
        for (int i = 0; i < numbers.size(); i++) {
            // Each record is split on ";;" and must have at least seven fields for indexes 0 to 6
            // to exist, which the records built in onSuccess always have.
            if (id.equalsIgnoreCase(numbers.get(i).split(";;")[0])) {
                //"id";;"mobile_no";;"service_provider";;"number_type";;"connection_type";;"price";;"valid_till";;"customer_name";;"doc_submit";;"doc_number";;"talktime";;"data";;"status"
                String s = numbers.get(i).toString().split(";;")[0] + ";;" +
                        numbers.get(i).toString().split(";;")[1] + ";;" +
                        numbers.get(i).toString().split(";;")[2] + ";;" +
                        numbers.get(i).toString().split(";;")[3] + ";;" +
                        numbers.get(i).toString().split(";;")[4] + ";;" +
                        numbers.get(i).toString().split(";;")[5] + ";;" +
                        numbers.get(i).toString().split(";;")[6] + ";;" +
                        "null" + ";;" +
                        "null" + ";;" +
                        "null" + ";;" +
                        "0" + ";;" +
                        "0" + ";;" +
                        "available";
                // Remove followed by add at the same index replaces the record without moving it,
                // so the loop index stays valid.
                numbers.remove(i);
                numbers.add(i, s);
            }
        }
    }

    /**
     * Rebuilds the list from the current tab, search text and provider, and is what onBackPressed
     * uses to redraw.
     */
    public void resetAdapter() {
        list_numbers.setAdapter(new NumberListAdapter(this, numbers, sel_tab, edit_search.getText().toString(), spin_provider.getSelectedItem().toString(), list_numbers, empty));
    }
}
