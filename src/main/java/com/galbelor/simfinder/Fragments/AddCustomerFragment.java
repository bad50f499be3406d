/*
 * Form that records or edits customer details for one stock record and posts them to a web
 * service. onCreate reads the vendor and executive ids, the ";;"-separated record and an action
 * word from the fragment arguments; onCreateView shows the record summary, pre-fills six inputs
 * from fields 7 to 12 and wires listeners. Any edit clears every field error through one shared
 * watcher, and the button validates the name and document fields through the hosting
 * SelectActivity before sending everything with its callWebService. The host must be a
 * SelectActivity and arguments must be set, since both are cast or read without checks.
 */
package com.galbelor.simfinder.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.SelectActivity;
import com.galbelor.simfinder.Adapters.CustomArrayAdapter;
import com.galbelor.simfinder.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class AddCustomerFragment extends Fragment {
    // Views
    TextView txt_mobile_details, btn_add_customer;
    TextInputLayout til_cust_name, til_doc, til_doc_no, til_data, til_talktime, til_status;

    /**
     * vals is the whole record; data_id is its field 0, sent to identify the record; action is
     * used in the button label and in the request tag.
     */
    String vals, vender_id, executive_id, data_id, action;

    /**
     * One watcher on all six inputs, so any edit removes every error shown, not only the edited
     * field's.
     */
    final TextWatcher clear = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            clearErrors();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.vender_id = getArguments().getString("vender_id", "");
        this.executive_id = getArguments().getString("executive_id", "");
        this.vals = getArguments().getString("vals", "");
        // getArguments() must be non-null; a missing "vals" defaults to "", which splits into one
        // empty element, so data_id becomes empty.
        this.data_id = vals.split(";;")[0];
        this.action = getArguments().getString("act", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_customer, container, false);
        // Init Views
        txt_mobile_details = (TextView) rootView.findViewById(R.id.txt_add_customer_mobile_no);
        til_cust_name = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_name);
        til_doc = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_submitted_doc);
        til_doc_no = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_submitted_doc_no);
        til_data = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_data);
        til_talktime = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_talktime);
        til_status = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_status);
        btn_add_customer = (TextView) rootView.findViewById(R.id.btn_add_customer);
        String text = "";
        // The summary line is built like a list row: fields 2 to 4 joined with " | ", "null"
        // fields skipped and a trailing separator trimmed.
        text += (!vals.toString().split(";;")[2].equalsIgnoreCase("null") ? (vals.toString().split(";;")[2]) + " | " : "");
        text += (!vals.toString().split(";;")[3].equalsIgnoreCase("null") ? (vals.toString().split(";;")[3]) + " | " : "");
        text += (!vals.toString().split(";;")[4].equalsIgnoreCase("null") ? (vals.toString().split(";;")[4]) : "");
        if (text.endsWith(" | "))
            text = text.substring(0, text.length() - 3);
        txt_mobile_details.setText(Html.fromHtml(TextUtils.htmlEncode(vals.toString().split(";;")[1]) + "<br/>" + TextUtils.htmlEncode(text) + "<br/>Price:&nbsp;<font color=\"gray\">" + TextUtils.htmlEncode(vals.toString().split(";;")[5]) + "</font><b>₹</b>"));
        btn_add_customer.setText(action + " Customer Details");
        // The record needs at least 13 fields. "null" is replaced wherever it appears in a field,
        // by "" for text and by "0" for talktime and data, so the user starts from blanks or
        // zeros.
        til_cust_name.getEditText().setText(vals.split(";;")[7].replace("null", ""));
        til_doc.getEditText().setText(vals.split(";;")[8].replace("null", ""));
        til_doc_no.getEditText().setText(vals.split(";;")[9].replace("null", ""));
        til_talktime.getEditText().setText(vals.split(";;")[10].replace("null", "0"));
        til_data.getEditText().setText(vals.split(";;")[11].replace("null", "0"));
        // Status "available" is pre-filled as "SOLD"; other statuses are shown upper-cased, and
        // the request lower-cases the value again.
        til_status.getEditText().setText(vals.split(";;")[12].replace("available", "sold").toUpperCase());
        // Add Text Watchers
        til_cust_name.getEditText().addTextChangedListener(clear);
        til_doc.getEditText().addTextChangedListener(clear);
        til_doc_no.getEditText().addTextChangedListener(clear);
        til_data.getEditText().addTextChangedListener(clear);
        til_talktime.getEditText().addTextChangedListener(clear);
        til_status.getEditText().addTextChangedListener(clear);
        ((AutoCompleteTextView) til_status.getEditText()).setAdapter(new CustomArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, arraytoList(getResources().getStringArray(R.array.cust_status))));
        // The status input carries the cust_status choices; this listener opens the dropdown on a
        // tap instead of waiting for typed text.
        View.OnClickListener show = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoCompleteTextView) v).showDropDown();
            }
        };
        til_status.getEditText().setOnClickListener(show);
        btn_add_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearErrors();
                // Empty data and talktime become "0" before validation, so those two are never
                // sent empty.
                if (til_data.getEditText().getText().toString().length() == 0)
                    til_data.getEditText().setText("0");
                if (til_talktime.getEditText().getText().toString().length() == 0)
                    til_talktime.getEditText().setText("0");
                // Name, document and document number are checked in that order; && stops at the
                // first false, so later fields are not checked in that pass and nothing is sent.
                if (((SelectActivity) getActivity()).ChkVal(til_cust_name, 2, true) &&
                    ((SelectActivity) getActivity()).ChkVal(til_doc, 1, true) &&
                    ((SelectActivity) getActivity()).ChkVal(til_doc_no, 1, true)
                   ) {
                    // Hides the keyboard before the request goes out.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String url = "https://api.example/sim_finder/wssavestatus.php";
                    // The request carries data_id and both ids plus the form values, and is tagged
                    // with action followed directly by "Customer".
                    RequestParams params = new RequestParams();
                    params.add("data_id", data_id);
                    params.add("vender_id", vender_id);
                    params.add("executive_id", executive_id);
                    params.add("customer_name", til_cust_name.getEditText().getText().toString());
                    params.add("submitted_doc", til_doc.getEditText().getText().toString());
                    // Document number and status are lower-cased before sending; the other values
                    // go as typed.
                    params.add("submitted_doc_no", til_doc_no.getEditText().getText().toString().toLowerCase());
                    params.add("data", til_data.getEditText().getText().toString());
                    params.add("talktime", til_talktime.getEditText().getText().toString());
                    params.add("status", til_status.getEditText().getText().toString().toLowerCase());
                    ((SelectActivity) getActivity()).callWebService((SelectActivity) getActivity(), null, params, url, action + "Customer");
                }
            }
        });
        return rootView;
    }

    /**
     * Turns off and clears the error on all six inputs; runs before each validation and after each
     * edit.
     */
    public void clearErrors() {
        til_cust_name.setErrorEnabled(false);
        til_cust_name.setError(null);
        til_doc.setErrorEnabled(false);
        til_doc.setError(null);
        til_doc_no.setErrorEnabled(false);
        til_doc_no.setError(null);
        til_data.setErrorEnabled(false);
        til_data.setError(null);
        til_talktime.setErrorEnabled(false);
        til_talktime.setError(null);
        til_status.setErrorEnabled(false);
        til_status.setError(null);
    }

    /**
     * Copies the array into a new ArrayList, since the status dropdown adapter is given a list.
     */
    public ArrayList<String> arraytoList(String[] items) {
        ArrayList<String> objects = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) objects.add(items[i]);
        return objects;
    }
}
