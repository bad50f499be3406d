/*
 * Shows a form for recording a customer against one selected SIM entry, then sends it to a server
 * through the hosting SelectActivity. onCreate reads the caller's arguments: a vender id, an
 * executive id and a ";;"-separated record string whose first part is kept as the data id.
 * onCreateView builds a summary line from other parts of that record, attaches a shared watcher
 * that clears every field error on any edit, and wires the submit button. The submit handler fills
 * empty data and talktime fields with "0", runs three ChkVal checks on the host activity, and only
 * when all pass posts the form with the "AddCustomer" tag.
 */
package com.galbelor.simfinder.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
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

public class AddMobileNumberFragment extends Fragment {
    TextView txt_mobile_details, btn_add_customer;
    TextInputLayout til_cust_name, til_doc, til_doc_no, til_data, til_talktime, til_status;
    /**
     * vals holds one record as ";;"-separated parts; data_id is its first part and is sent with
     * every submission.
     */
    String vender_id, executive_id, data_id, vals;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle; missing keys fall back to empty strings.
        vender_id = getArguments().getString("vender_id", "");
        executive_id = getArguments().getString("executive_id", "");
        vals = getArguments().getString("vals", "");
        // Splitting an empty vals yields one empty part, so data_id becomes "" rather than
        // failing.
        data_id = vals.split(";;")[0];
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_customer, container, false);
        txt_mobile_details = (TextView) rootView.findViewById(R.id.txt_add_customer_mobile_no);
        til_cust_name = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_name);
        til_doc = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_submitted_doc);
        til_doc_no = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_submitted_doc_no);
        til_data = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_data);
        til_talktime = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_talktime);
        til_status = (TextInputLayout) rootView.findViewById(R.id.til_add_customer_status);
        btn_add_customer = (TextView) rootView.findViewById(R.id.btn_add_customer);
        
        // Uses parts 1 to 5 and 13 of the record, so vals must split into at least 14 parts or
        // this line throws ArrayIndexOutOfBoundsException. Parts 2 to 5 are joined with " | " on
        // one line, and part 13 is shown as a gray price followed by a bold rupee sign.
        txt_mobile_details.setText(Html.fromHtml(vals.split(";;")[1] + "<br/>" + vals.toString().split(";;")[2] + " | " + vals.toString().split(";;")[3] + " | " + vals.toString().split(";;")[4] + " | " + vals.toString().split(";;")[5] + "<br/>Price:&nbsp;<font color=\"gray\">" + vals.toString().split(";;")[13] + "</font><b>\u20b9</b>"));
        
        // One watcher instance serves all six fields, so typing in any field wipes the errors on
        // every field, not just its own.
        til_cust_name.getEditText().addTextChangedListener(clear);
        til_doc.getEditText().addTextChangedListener(clear);
        til_doc_no.getEditText().addTextChangedListener(clear);
        til_data.getEditText().addTextChangedListener(clear);
        til_talktime.getEditText().addTextChangedListener(clear);
        til_status.getEditText().addTextChangedListener(clear);
        
        ((AutoCompleteTextView) til_status.getEditText()).setAdapter(new CustomArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, arraytoList(getResources().getStringArray(R.array.cust_status))));
        
        // Clicking the status field opens its full suggestion list at once, without first typing a
        // prefix.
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
                // ChkVal's outcome is read afresh on every tap, so old errors are cleared before
                // checking.
                clearErrors();
                
                // Empty data and talktime become "0" so the request always carries a value for
                // them; each setText also fires the clear watcher, which only clears errors again.
                if (til_data.getEditText().getText().toString().length() == 0) {
                    til_data.getEditText().setText("0");
                }
                
                if (til_talktime.getEditText().getText().toString().length() == 0) {
                    til_talktime.getEditText().setText("0");
                }
                
                // The && chain stops at the first failing ChkVal, so a bad name means the document
                // fields are not checked on that tap.
                if (((SelectActivity) getActivity()).ChkVal(til_cust_name, 2, true) && ((SelectActivity) getActivity()).ChkVal(til_doc, 1, true) && ((SelectActivity) getActivity()).ChkVal(til_doc_no, 1, true)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String url = "https://api.example/sim_finder/wssavestatus.php";
                    RequestParams params = new RequestParams();
                    params.add("data_id", data_id);
                    params.add("vender_id", vender_id);
                    params.add("executive_id", executive_id);
                    params.add("customer_name", til_cust_name.getEditText().getText().toString());
                    params.add("submitted_doc", til_doc.getEditText().getText().toString());
                    // The document number and the status are lowercased before sending; the other
                    // text fields go as typed.
                    params.add("submitted_doc_no", til_doc_no.getEditText().getText().toString().toLowerCase());
                    params.add("data", til_data.getEditText().getText().toString());
                    params.add("talktime", til_talktime.getEditText().getText().toString());
                    params.add("status", til_status.getEditText().getText().toString().toLowerCase());
                    
                    ((SelectActivity) getActivity()).callWebService((SelectActivity) getActivity(), null, params, url, "AddCustomer");
                }
            }
        });
        
        // A tap on the fragment's background, outside any child that takes the click, acts like
        // the Back button.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        
        return rootView;
    }
    
    /**
     * Field initializer, so the watcher already exists when onCreateView attaches it; only
     * afterTextChanged does work.
     */
    final TextWatcher clear = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        
        }
        
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        
        }
        
        @Override
        public void afterTextChanged(Editable editable) {
            clearErrors();
        }
    };
    
    /**
     * Turns off and nulls the error on all six layouts; the fields must already be bound by
     * onCreateView before this runs.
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
     * Copies the array into a new ArrayList in the same order for the adapter; an empty array
     * gives an empty list.
     */
    public ArrayList<String> arraytoList(String[] items) {
        ArrayList<String> objects = new ArrayList<String>();
        for (int i = 0; i < items.length; i++)
            objects.add(items[i]);
        return objects;
    }
}
