/*
 * Shows the SIM stores the server returns as a list in which one row at a time can be expanded,
 * and keeps the custom action bar in step with the fragment back stack. onCreate either forwards
 * to SelectActivity when the inherited uid is not empty, or wires up the views, fires the search
 * view's click and checks connectivity. Chk_Internet starts GetLatestVersion when online;
 * otherwise it keeps showing a dialog until the device is online or the user exits. onSuccess
 * turns a "getStores" response into the shared stores list and rebuilds ShopListAdapter with the
 * current exp_pos, which the row click listener also toggles.
 */
package com.galbelor.simfinder.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbelor.simfinder.Adapters.ShopListAdapter;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.GetLatestVersion;
import com.galbelor.simfinder.Utils.MyActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimsActivity extends MyActivity {

    /**
     * Views taken from the action bar's custom view; they are only assigned after the uid check in
     * onCreate, so they stay null when the activity forwards and closes.
     */
    public TextView title, search, back;

    /**
     * One string per store, with fields joined by ";;". Every new ShopListAdapter receives this
     * same list, and onSuccess clears and refills it.
     */
    public ArrayList<String> stores = new ArrayList<String>();
    public ListView list_stores;
    public TextView empty;

    /**
     * Position of the expanded row; -1 means no row is expanded.
     */
    public int exp_pos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setActionBar(SimsActivity.this, "Select Store");

        // finish() does not end onCreate, so it returns here and the lookups and network check
        // below don't run for an activity that is closing.
        if (!uid.equals("")) {
            startActivity(new Intent(
                    SimsActivity.this, SelectActivity.class));
            finish();
            return;
        }

        back = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txt_cust_action_back);
        title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txt_cust_action_title);
        search = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txt_cust_action_search);

        list_stores = (ListView) findViewById(R.id.list_sim_stores);
        empty = (TextView) findViewById(R.id.txt_sim_store_list_empty);

        // Tapping a row expands it, tapping the expanded row collapses it
        list_stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, from -1 a tap on row 2 gives 2, a second tap on row 2 gives -1, and
                // a tap on row 5 while 2 is open gives 5.
                exp_pos = (exp_pos == position) ? -1 : position;
                // A new adapter is built so that the rows are drawn again with the changed
                // exp_pos.
                list_stores.setAdapter(new ShopListAdapter(SimsActivity.this, stores, exp_pos, list_stores, empty));
                // Keeps the tapped row in view after the list is redrawn.
                list_stores.setSelection(position);
            }
        });

        // Runs the search view's click handler as soon as the screen opens, as if the user had
        // tapped it.
        search.performClick();

        Chk_Internet();
    }

    /**
     * Pressing "Done" calls this method again, so the user sees a fresh dialog after each press
     * until a connected network is found. The dialog cannot be cancelled, so "Done" or "Exit" is
     * the only way out.
     */
    public void Chk_Internet() {
        ConnectivityManager conmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conmgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            GetLatestVersion gtv = new GetLatestVersion(SimsActivity.this);
            // The serial executor runs this task after any tasks already queued on it. The single
            // argument is an empty string.
            gtv.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(SimsActivity.this, R.style.MyDialogTheme);
            alert.setTitle("This App Requires Internet Connection");
            alert.setCancelable(false);
            alert.setMessage("Please Turn On your Internet Connection!");
            alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Chk_Internet();
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // If a fragment is on the back stack, the action bar is put back to its store-list state
        // before the fragment is popped. Only with an empty stack does the activity's default back
        // behaviour run.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Guards the case where onCreate returned before these views were looked up.
            if (title != null && search != null && back != null) {
                title.setText("Select Store");
                search.setText(R.string.icon_search);
                back.setVisibility(View.VISIBLE);
            }
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard a fragment may have left open, using the window token of the
                // focused view.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            getSupportFragmentManager().popBackStack();
        } else
            super.onBackPressed();
    }

    @Override
    public void onSuccess(String response, String tag) {
        super.onSuccess(response, tag);
        // Only responses tagged "getStores" (any letter case) that are non-null are handled here;
        // the superclass has already seen every response.
        if (response != null && tag.equalsIgnoreCase("getStores")) {
            try {
                JSONObject jobj = new JSONObject(response);
                if (jobj.getString("Key").equals("1")) {
                    // "DATA" is read as a string and parsed a second time as a JSON array of store
                    // objects.
                    JSONArray jarray = new JSONArray(jobj.getString("DATA"));
                    // Closes an open fragment so that the refreshed list is the one shown.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        onBackPressed();
                    }
                    // Clearing first means a repeated response replaces the list rather than
                    // adding to it.
                    stores.clear();
                    for (int i = 0; i < jarray.length(); i++) {
                        // Builds 13 fields split by ";;": id, mobile_no, service_provider,
                        // number_type, connection_type, price, valid_till, shop_name, owner_name,
                        // three comma-joined address lines, country/city/area/landmark/pin, the
                        // two phones, and the two emails. Each ChkNull call passes "null" as its
                        // third argument, except price, which passes "0". The address and place
                        // parts go through toTitleCase.
                        stores.add(
                                ChkNull(jarray.getJSONObject(i), "id", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "mobile_no", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "service_provider", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "number_type", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "connection_type", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "price", "0") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "valid_till", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "shop_name", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "owner_name", "null") + ";;"
                                        + toTitleCase(ChkNull(jarray.getJSONObject(i), "address_1", "null"))
                                        + "," + toTitleCase(ChkNull(jarray.getJSONObject(i), "address_2", "null"))
                                        + "," + toTitleCase(ChkNull(jarray.getJSONObject(i), "address_3", "null")) + ";;"
                                        + toTitleCase(ChkNull(jarray.getJSONObject(i), "country", "null"))
                                        + "," + toTitleCase(ChkNull(jarray.getJSONObject(i), "city", "null"))
                                        + "," + toTitleCase(ChkNull(jarray.getJSONObject(i), "area", "null"))
                                        + "," + toTitleCase(ChkNull(jarray.getJSONObject(i), "landmark", "null"))
                                        + "," + ChkNull(jarray.getJSONObject(i), "pin", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "primary_mobile", "null")
                                        + "," + ChkNull(jarray.getJSONObject(i), "secondary_mobile", "null") + ";;"
                                        + ChkNull(jarray.getJSONObject(i), "primary_email", "null")
                                        + "," + ChkNull(jarray.getJSONObject(i), "secondary_email", "null")
                        );
                    }
                    // The current exp_pos is kept, so a row that was expanded stays expanded after
                    // the refresh.
                    list_stores.setAdapter(
                            new ShopListAdapter(SimsActivity.this, stores, exp_pos, list_stores, empty)
                    );
                }
            } catch (JSONException e) {
                // A malformed response is only logged. Stores added before the exception remain in
                // the list, but no new adapter is set.
                e.printStackTrace();
            }
        }
    }
}
