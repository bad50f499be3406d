/*
 * Lists a vendor's numbers, filtered by provider and search text. onCreate wires the provider
 * spinner and the action-bar search box so that each change rebuilds a ReportListAdapter from the
 * static reports list, the lowercased query and the selected provider. It then requests the
 * vendor's numbers, using the stored "user_id" preference. onSuccess refills reports from the
 * "getVendorNumbers" reply, one ";;"-joined string per record, and rebuilds the adapter once more.
 */
package com.galbelor.simfinder.Activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbelor.simfinder.Adapters.CustomSpinnerAdapter;
import com.galbelor.simfinder.Adapters.ReportListAdapter;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends MyActivity {

    public EditText edit_search;
    public Spinner spin_provider;
    public ListView list_numbers;
    public TextView empty;
    /**
     * Static, so entries outlive any one activity instance. The adapter built in onCreate shows
     * whatever an earlier load left here until the new reply arrives.
     */
    public static ArrayList<String> reports = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setActionBar(this, "Select Name");

        // The search box is taken from the action bar's custom view, so setActionBar must run
        // before this line.
        edit_search = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.edit_cust_action_search);
        spin_provider = (Spinner) findViewById(R.id.spin_vendor_report_provider);
        list_numbers = (ListView) findViewById(R.id.list_vendor_report_numbers);
        empty = (TextView) findViewById(R.id.txt_vendor_report_list_empty);

        spin_provider.setAdapter(new CustomSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.providers)));

        spin_provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new adapter is built on each selection, using the current query and the chosen
                // provider name.
                list_numbers.setAdapter(new ReportListAdapter(ReportActivity.this,
                        reports, "Customers",
                        edit_search.getText().toString().toLowerCase(),
                        spin_provider.getSelectedItem().toString(), list_numbers, empty));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial build, using whatever reports currently holds.
        list_numbers.setAdapter(new ReportListAdapter(ReportActivity.this,
                reports, "Customers",
                edit_search.getText().toString().toLowerCase(),
                spin_provider.getSelectedItem().toString(), list_numbers, empty));

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the adapter with the lowercased text, so filtering follows
                // each keystroke.
                list_numbers.setAdapter(new ReportListAdapter(ReportActivity.this,
                        reports, "Customers",
                        edit_search.getText().toString().toLowerCase(),
                        spin_provider.getSelectedItem().toString(), list_numbers, empty));
            }
        });

        String Url = "https://api.example/sim_finder/wsnumberslist.php";
        RequestParams params = new RequestParams();
        // An empty string is sent when no "user_id" is stored.
        params.add("vender_id", pref.getString("user_id", ""));
        callWebService(ReportActivity.this, null, params, Url, "getVendorNumbers");
    }

    @Override
    public void onSuccess(String response, String tag) {
        if (response != null && (tag.equalsIgnoreCase("getVendorNumbers"))) {
            // If a fragment is on the back stack, it is popped before the list is refreshed.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onBackPressed();
            }
            try {
                JSONObject jobj = new JSONObject(response);
                if (jobj.getString("Key").equals("1")) {

                    // Cleared only on Key "1", so a failed reply keeps the previous entries.
                    reports.clear();
                    // DATA is read as a string and then parsed as a JSON array.
                    JSONArray jarray = new JSONArray(jobj.getString("DATA"));
                    for (int i = 0; i < jarray.length(); i++) {
                        // Each entry joins thirteen values with ";;" in a fixed order: id,
                        // mobile_no, service_provider, number_type, connection_type, price,
                        // valid_till, customer_name, doc_submit, doc_number, talktime, data and
                        // status. Missing values become "null", except price, talktime and data,
                        // which become "0", and status, which becomes "". Anything that splits an
                        // entry depends on this order.
                        reports.add(ChkNull(jarray.getJSONObject(i), "id", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "mobile_no", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "service_provider", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "number_type", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "connection_type", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "price", "0") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "valid_till", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "customer_name", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "doc_submit", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "doc_number", "null") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "talktime", "0") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "data", "0") +
                                ";;" + ChkNull(jarray.getJSONObject(i), "status", ""));
                    }

                    // Rebuilt with the current query and provider so that the new data is filtered
                    // the same way as before.
                    list_numbers.setAdapter(new ReportListAdapter(ReportActivity.this,
                            reports, "Customers",
                            edit_search.getText().toString().toLowerCase(),
                            spin_provider.getSelectedItem().toString(), list_numbers, empty));
                }
            } catch (JSONException e) {
                // Bad JSON is only logged, and the list keeps its old contents.
                e.printStackTrace();
            }
        }
    }
}
