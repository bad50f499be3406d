/*
 * Builds a form for adding SIM numbers to a vendor's stock and posts it to the backend through the
 * hosting SelectActivity. onCreate reads the vendor, executive and vals arguments. onCreateView
 * wires the six detail fields, the three drop-down pickers and a list of mobile-number rows, which
 * starts with two rows from setMobileNumbers. Rows are added by addMobileNumber and removed by
 * their delete icons, and resetTags keeps each row's tags equal to its index. On the add button,
 * errors are cleared, blank numeric fields become "0", non-empty numbers are collected, ChkMobiles
 * validates them, and only then is the request sent.
 */
package com.galbelor.simfinder.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.SelectActivity;
import com.galbelor.simfinder.Adapters.CustomArrayAdapter;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class AddInventoryFragment extends Fragment{

    TextInputLayout til_provider,til_num_type,til_conn_type,til_price,til_talktime,til_data;
    LinearLayout ll_mobile_numbers;
    TextView btn_add_inventory;
    String vender_id,executive_id;
    /**
     * Refilled from the rows on each add-button press, so it never carries numbers from an earlier
     * attempt.
     */
    ArrayList<String> mobile_numbers = new ArrayList<>();

    String vals;
    String data_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; any missing key falls back to an empty string.
        vender_id = getArguments().getString("vender_id", "");
        executive_id = getArguments().getString("executive_id", "");
        vals = getArguments().getString("vals", "");

        // vals holds ";;"-separated fields, the first one being the data id
        data_id = vals.split(";;")[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_mobile, container, false);

        til_provider = (TextInputLayout) rootView.findViewById(R.id.til_inventory_provider);
        til_num_type = (TextInputLayout) rootView.findViewById(R.id.til_inventory_num_type);
        til_conn_type = (TextInputLayout) rootView.findViewById(R.id.til_inventory_connection_type);
        til_price = (TextInputLayout) rootView.findViewById(R.id.til_inventory_price);
        til_talktime = (TextInputLayout) rootView.findViewById(R.id.til_inventory_talktime);
        til_data = (TextInputLayout) rootView.findViewById(R.id.til_inventory_data);
        ll_mobile_numbers = (LinearLayout) rootView.findViewById(R.id.ll_inventory_mobile_numbers);
        btn_add_inventory = (TextView) rootView.findViewById(R.id.btn_inventory_add);

        // Any text change in these six fields clears all errors, including those on the
        // mobile-number rows, which have no watcher of their own.
        til_provider.getEditText().addTextChangedListener(clear);
        til_num_type.getEditText().addTextChangedListener(clear);
        til_conn_type.getEditText().addTextChangedListener(clear);
        til_price.getEditText().addTextChangedListener(clear);
        til_talktime.getEditText().addTextChangedListener(clear);
        til_data.getEditText().addTextChangedListener(clear);

        ((AutoCompleteTextView)til_provider.getEditText()).setAdapter(
                new CustomArrayAdapter(getActivity(),android.R.layout.simple_dropdown_item_1line,arraytoList(getResources().getStringArray(R.array.vendor_providers))));
        ((AutoCompleteTextView)til_num_type.getEditText()).setAdapter(
                new CustomArrayAdapter(getActivity(),android.R.layout.simple_dropdown_item_1line,arraytoList(getResources().getStringArray(R.array.vendor_num_types))));
        ((AutoCompleteTextView)til_conn_type.getEditText()).setAdapter(
                new CustomArrayAdapter(getActivity(),android.R.layout.simple_dropdown_item_1line,arraytoList(getResources().getStringArray(R.array.vendor_connection_types))));

        // Shared by the three pickers so a tap opens the full suggestion list without typing; the
        // cast assumes each target is an AutoCompleteTextView.
        View.OnClickListener show = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoCompleteTextView)v).showDropDown();
            }
        };

        til_provider.getEditText().setOnClickListener(show);
        til_num_type.getEditText().setOnClickListener(show);
        til_conn_type.getEditText().setOnClickListener(show);

        btn_add_inventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Errors left from an earlier press are removed first, so only this press's
                // validation result shows.
                clearErrors();

                // Blank price, data and talktime are set to "0" in the field itself, so the
                // request sends "0" and the price parse below gets a number rather than an empty
                // string.
                if(til_price.getEditText().getText().toString().length() == 0){
                    til_price.getEditText().setText("0");
                }
                if(til_data.getEditText().getText().toString().length() == 0){
                    til_data.getEditText().setText("0");
                }
                if(til_talktime.getEditText().getText().toString().length() == 0){
                    til_talktime.getEditText().setText("0");
                }

                // Rows with empty text are skipped, so rows holding "111", "" and "222" yield two
                // numbers.
                mobile_numbers.clear();
                for(int i=0;i<ll_mobile_numbers.getChildCount();i++) {
                    if (((TextInputLayout) ll_mobile_numbers.getChildAt(i).findViewById(R.id.til_inventory_add_mobile_number)).getEditText().getText().toString().length() > 0) {
                        mobile_numbers.add(((TextInputLayout) ll_mobile_numbers.getChildAt(i).findViewById(R.id.til_inventory_add_mobile_number)).getEditText().getText().toString());
                    }
                }

                // Nothing is sent when ChkMobiles returns false, and the errors it set stay
                // visible.
                if(ChkMobiles(mobile_numbers)) {

                    // The keyboard is hidden before the request goes out.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String url = "https://backend.example/sim_finder/wsaddinventory.php";
                    RequestParams params = new RequestParams();

                    params.add("vender_id", vender_id);
                    params.add("executive_id", executive_id);
                    params.add("mobiles", toCommaString(mobile_numbers));
                    params.add("service_provider", til_provider.getEditText().getText().toString());
                    // a zero price always makes the number type "FREE"
                    params.add("number_type", Integer.parseInt(til_price.getEditText().getText().toString()) == 0?"FREE":til_num_type.getEditText().getText().toString());
                    params.add("connection_type", til_conn_type.getEditText().getText().toString());
                    params.add("price", til_price.getEditText().getText().toString());
                    params.add("talktime", til_talktime.getEditText().getText().toString());
                    params.add("data", til_data.getEditText().getText().toString());
                    // Every inventory entry sent from this form gets the status "available".
                    params.add("status", "available");

                    ((SelectActivity) getActivity()).callWebService((SelectActivity) getActivity(), null, params, url, "AddInventory");
                }
            }
        });

        // Runs after the button and pickers are wired and creates the first two empty rows, so
        // ll_mobile_numbers has children before any handler reads them.
        setMobileNumbers();

        return rootView;
    }
    /**
     * Resets the error state on the six detail fields and on every current mobile row; called
     * before validation and from the clear watcher.
     */
    public void clearErrors(){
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
        for(int i=0;i<ll_mobile_numbers.getChildCount();i++){
            TextInputLayout til_mobile = ((TextInputLayout)ll_mobile_numbers.getChildAt(i).findViewById(R.id.til_inventory_add_mobile_number));
            til_mobile.setErrorEnabled(false);
            til_mobile.setError(null);
        }
    }
    public void setMobileNumbers(){
        // Two rows are created here; later rows come from the keyboard's Done or Next action.
        for(int i=0;i<2;i++){
            addMobileNumber();
        }
    }

    public void addMobileNumber() {
        // Inflated without a parent and attached at the end of the list by the addView call at the
        // bottom of this method.
        View root = getActivity().getLayoutInflater().inflate(R.layout.view_inventory_add_mobile_number, null);
        TextInputLayout til_mobile = (TextInputLayout)root.findViewById(R.id.til_inventory_add_mobile_number);
        TextView del = (TextView) root.findViewById(R.id.txt_inventory_add_mobile_delete);

        // tags hold the row's position in ll_mobile_numbers
        til_mobile.setTag(String.valueOf(ll_mobile_numbers.getChildCount()));

        // The count is read before addView, so it equals the index this row will take; with two
        // rows present, the new row gets the tag "2".
        del.setTag(String.valueOf(ll_mobile_numbers.getChildCount()));
        del.setTypeface(MyActivity.tf_awesome);
        del.setText(R.string.icon_del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard only when some view has focus, because getCurrentFocus() can
                // return null.
                if(getActivity().getCurrentFocus()!=null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                // the last remaining row is only cleared, never removed
                if(ll_mobile_numbers.getChildCount()==1){
                    ((TextInputLayout) ll_mobile_numbers.getChildAt(Integer.parseInt(v.getTag().toString())).findViewById(R.id.til_inventory_add_mobile_number)).getEditText().setText("");
                }else if (ll_mobile_numbers.getChildCount()>1){
                    // The delete icon's tag is used as the child index, which is why resetTags
                    // must run right after every removal.
                    ll_mobile_numbers.removeViewAt(Integer.parseInt(v.getTag().toString()));
                    resetTags();
                }
            }
        });

        til_mobile.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A Done or Next key on any number row appends a new empty row; returning false
                // leaves the IME action to its default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    addMobileNumber();
                }
                return false;
            }
        });

        ll_mobile_numbers.addView(root);

    }
    /**
     * Renumbers both tags of every row to its current index. Deleting row 0 of three makes the old
     * rows 1 and 2 carry "0" and "1", so their delete icons keep removing themselves.
     */
    public void resetTags(){
        for(int i=0;i<ll_mobile_numbers.getChildCount();i++){
            ll_mobile_numbers.getChildAt(i).findViewById(R.id.til_inventory_add_mobile_number).setTag(String.valueOf(i));
            ll_mobile_numbers.getChildAt(i).findViewById(R.id.txt_inventory_add_mobile_delete).setTag(String.valueOf(i));
        }
    }
    /**
     * Only afterTextChanged acts. As a field initializer it exists before onCreateView attaches
     * it.
     */
    final TextWatcher clear = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            clearErrors();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Returns true only if validation passes. When at least one number has text, every row, empty
     * ones included, goes to SelectActivity.ChkVal with 10 and false, and the first false result
     * ends the check. When no row has text, only the first row is checked, with 10 and true.
     * getChildAt(0) has a row here because the delete handler never removes the last one.
     */
    private boolean ChkMobiles(ArrayList<String> mobile_numbers) {
        boolean chk=false;
        if(mobile_numbers.size()!=0) {
            chk=true;
            for(int i=0;i<ll_mobile_numbers.getChildCount();i++){
                chk = ((SelectActivity)getActivity()).ChkVal((TextInputLayout) ll_mobile_numbers.getChildAt(i).findViewById(R.id.til_inventory_add_mobile_number), 10, false);
                if (!chk) {
                    return chk;
                }
            }
        }else{
            chk = ((SelectActivity)getActivity()).ChkVal((TextInputLayout) ll_mobile_numbers.getChildAt(0).findViewById(R.id.til_inventory_add_mobile_number), 10, true);
        }
        return chk;
    }
    /**
     * Prefixes each item with a comma, then drops the first character: ["111","222"] gives
     * ",111,222" and then "111,222"; an empty list returns an empty string.
     */
    public String toCommaString(ArrayList<String> mobiles){
        String str="";
        for(int i =0;i<mobiles.size();i++){
            str += "," + mobiles.get(i);
        }
        if(str.length()>0) {
            str = str.substring(1);
        }
        return str;
    }
    /**
     * Copies the resource array into a new list in the same order, for CustomArrayAdapter.
     */
    public ArrayList<String> arraytoList(String[] items){
        ArrayList<String> objects = new ArrayList<String>();
        for(int i=0;i<items.length;i++){
            objects.add(items[i]);
        }
        return objects;
    }
}
