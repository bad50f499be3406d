/*
 * Builds a search form for SIM numbers: ten one-digit boxes for a mobile number, a shop id, three
 * dropdown filters, and area and pin fields. The SIM and location sections sit under two headers
 * and behave as an accordion, where opening one closes the other. On search, the fragment's own
 * ChkVal validates the filters in order, and only when every check passes are the values posted
 * through the hosting SimsActivity with the "getStores" tag. A shared text watcher clears all
 * errors on any edit, which ChkVal relies on, since it only reports the error state it finds. The
 * digit boxes advance focus forward on entry and step back on deletion, and they are read back as
 * one string with "_" for each empty box.
 */
package com.galbelor.simfinder.Fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.SimsActivity;
import com.galbelor.simfinder.Adapters.CustomArrayAdapter;
import com.galbelor.simfinder.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    // sim fields
    LinearLayout ll_mobile;
    /**
     * Filter inputs; each is validated by ChkVal and sent as one request parameter.
     */
    TextInputLayout til_shop_id, til_provider, til_num_type, til_sim_connection_type, til_area, til_pin;
    TextView txt_error;
    // end of sim fields
    
    // misc
    TextView btn_search;
    /**
     * Index of the digit box whose text last changed, set by that box's watcher from its tag.
     */
    int pos = 0;
    // end of misc
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        
        // sim fields
        ll_mobile = (LinearLayout) rootView.findViewById(R.id.ll_sim_mobile_no);
        // Error label for the digit row; hidden whenever errors are cleared.
        txt_error = (TextView) rootView.findViewById(R.id.txt_mobile_error);
        til_shop_id = (TextInputLayout) rootView.findViewById(R.id.til_sim_shop_id);
        final LinearLayout ll_sim_header = (LinearLayout) rootView.findViewById(R.id.ll_sim_header);
        final LinearLayout ll_sim_details = (LinearLayout) rootView.findViewById(R.id.ll_sim_details);
        til_provider = (TextInputLayout) rootView.findViewById(R.id.til_sim_provider);
        til_num_type = (TextInputLayout) rootView.findViewById(R.id.til_sim_num_type);
        til_sim_connection_type = (TextInputLayout) rootView.findViewById(R.id.til_sim_connection_type);
        final LinearLayout ll_location_header = (LinearLayout) rootView.findViewById(R.id.ll_location_header);
        final LinearLayout ll_location_details = (LinearLayout) rootView.findViewById(R.id.ll_location_details);
        til_area = (TextInputLayout) rootView.findViewById(R.id.til_sim_area);
        til_pin = (TextInputLayout) rootView.findViewById(R.id.til_sim_pincode);
        btn_search = (TextView) rootView.findViewById(R.id.btn_sim_search);
        // end of sim fields
        
        setList();
        
        // sim realization
        til_shop_id.getEditText().addTextChangedListener(clear);
        til_provider.getEditText().addTextChangedListener(clear);
        til_num_type.getEditText().addTextChangedListener(clear);
        til_sim_connection_type.getEditText().addTextChangedListener(clear);
        til_area.getEditText().addTextChangedListener(clear);
        til_pin.getEditText().addTextChangedListener(clear);
        
        ((AutoCompleteTextView) til_provider.getEditText()).setAdapter(new CustomArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, arraytoList(getResources().getStringArray(R.array.providers))));
        ((AutoCompleteTextView) til_num_type.getEditText()).setAdapter(new CustomArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, arraytoList(getResources().getStringArray(R.array.num_types))));
        ((AutoCompleteTextView) til_sim_connection_type.getEditText()).setAdapter(new CustomArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, arraytoList(getResources().getStringArray(R.array.connection_types))));
        
        View.OnClickListener show = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoCompleteTextView) v).showDropDown();
            }
        };
        
        // Tapping any of the three dropdown fields shows all of its choices without typing first.
        til_provider.getEditText().setOnClickListener(show);
        til_num_type.getEditText().setOnClickListener(show);
        til_sim_connection_type.getEditText().setOnClickListener(show);
        
        // SIM header toggles the SIM details; when it is about to open them while the location
        // details are open, it closes the location details first.
        ll_sim_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the SIM section never opens the location section, so both can end up
                // closed.
                if (ll_sim_details.getVisibility() == View.GONE && ll_location_details.getVisibility() == View.VISIBLE)
                    ll_location_details.setVisibility(View.GONE);
                ll_sim_details.setVisibility(ll_sim_details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        
        // Mirror of the SIM header: opening the location details closes the SIM details if they
        // are showing.
        ll_location_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ll_sim_details.getVisibility() == View.VISIBLE && ll_location_details.getVisibility() == View.GONE)
                    ll_sim_details.setVisibility(View.GONE);
                ll_location_details.setVisibility(ll_location_details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        
        // Runs the SIM header's handler once at start, toggling the SIM details from whatever
        // visibility the layout gives them.
        ll_sim_header.performClick();
        
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChkVal never clears an error it finds and decides from getError, so stale errors
                // must be removed before the checks run.
                clearErrors();
                // Provider, number type and connection type are required; area (at least 2
                // characters) and pin (at least 6) may be left empty but are checked when filled.
                // The shop id and digit boxes are not validated here.
                if (ChkVal(til_provider, 1, true) && ChkVal(til_num_type, 1, true) && ChkVal(til_sim_connection_type, 1, true) && ChkVal(til_area, 2, false) && ChkVal(til_pin, 6, false)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String url = "https://api.example/sim_finder/filttersearch.php";
                    RequestParams params = new RequestParams();
                    // When every digit box is empty the number is sent as ""; otherwise as ten
                    // characters with "_" for each blank box.
                    params.add("mobile_no", getLLlength() > 0 ? getLLval() : "");
                    params.add("shop_id", til_shop_id.getEditText().getText().toString());
                    params.add("service_provider", til_provider.getEditText().getText().toString());
                    params.add("number_type", til_num_type.getEditText().getText().toString());
                    params.add("connection_type", til_sim_connection_type.getEditText().getText().toString());
                    // Only the area is lowercased; the other values go as typed.
                    params.add("area", til_area.getEditText().getText().toString().toLowerCase());
                    params.add("pin", til_pin.getEditText().getText().toString());
                    ((SimsActivity) getActivity()).callWebService((SimsActivity) getActivity(), null, params, url, "getStores");
                }
            }
        });
        // end of sim realization
        
        return rootView;
    }
    
    /**
     * Created with the fragment, so it exists before onCreateView attaches it; any edit clears
     * every error on the form.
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
     * Also hides the digit-row error label; the views must have been bound by onCreateView.
     */
    public void clearErrors() {
        // sim fields errors
        til_shop_id.setErrorEnabled(false);
        til_shop_id.setError(null);
        txt_error.setVisibility(View.GONE);
        til_provider.setErrorEnabled(false);
        til_provider.setError(null);
        til_num_type.setErrorEnabled(false);
        til_num_type.setError(null);
        til_sim_connection_type.setErrorEnabled(false);
        til_sim_connection_type.setError(null);
        til_area.setErrorEnabled(false);
        til_area.setError(null);
        til_pin.setErrorEnabled(false);
        til_pin.setError(null);
        // end of sim fields errors
    }
    
    /**
     * Returns defaultStr when the input is null, empty, or the text "null" in any case; e.g.
     * ChkNull("NULL", "-") gives "-".
     */
    public String ChkNull(String strToChk, String defaultStr) {
        return (strToChk == null || strToChk.length() <= 0 || strToChk.equalsIgnoreCase("null")) ? defaultStr : strToChk;
    }
    
    /**
     * Uses the JSON value only when the key exists and its string is non-empty and not "null";
     * otherwise, or on a JSONException (which is printed), the given default is returned.
     */
    public String ChkNull(JSONObject jobj, String jid, String defaultStr) {
        try {
            if (jobj.has(jid) && jobj.getString(jid) != null && jobj.getString(jid).length() > 0 && !jobj.getString(jid).equalsIgnoreCase("null"))
                defaultStr = jobj.getString(jid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultStr;
    }
    
    /**
     * Returns true when the layout ends with no error set. Empty input fails only when mandatory.
     * Non-empty input shorter than minLen fails, and longer input is matched against a pattern
     * picked by the EditText's tag. E.g. pin with minLen 6: "" passes, "1234" fails with "Invalid
     * " plus the hint.
     */
    public boolean ChkVal(TextInputLayout til, int minLen, boolean ismandatory) {
        final EditText et = til.getEditText();
        String str = et.getText().toString();
        // The tag picks the extra rule: "date", "password", "ssn", "mobile" or "qty"; no tag means
        // only the length rules apply.
        final String tag = et.getTag() != null ? et.getTag().toString() : "";
        
        // The hint, with asterisks removed, is used in the error text; each checked layout must
        // have a hint, or toString on null throws.
        String hint = til.getHint().toString().replaceAll("\\*", "");
        
        if (str.length() == 0) {
            if (ismandatory) {
                // Date fields are made focusable in touch mode just long enough for requestFocus
                // to land on them, then set back.
                if (tag.equals("date"))
                    et.setFocusableInTouchMode(true);
                til.setErrorEnabled(true);
                til.setError(hint + " is mandatory");
                til.requestFocus();
                if (tag.equals("date"))
                    et.setFocusableInTouchMode(false);
            }
        } else {
            // For password fields a short value gets a minimum-length message; all other tags get
            // "Invalid " plus the hint.
            if (str.length() < minLen) {
                String text = tag.equals("password") ? hint + " must be at least " + minLen + " characters long" : "Invalid " + hint;
                til.setErrorEnabled(true);
                til.setError(text);
                til.requestFocus();
            } else {
                if (tag.length() > 0) {
                    // Password needs 8+ characters with an uppercase letter, a lowercase letter, a
                    // digit and one of !@#$%^&*()_+; ssn must look like 123-45-6789; mobile like
                    // 123-456-7890; qty must parse to an int above zero.
                    String text = tag.equals("password") && !str.matches("^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[!@#$%^&*()_+]).{8,}$") ? hint + " must contain at least 1 Uppercase Letter, 1 Lowercase Letter, 1 Numeric Digit and 1 Special Symbol" : "Invalid " + hint;
                    if (tag.equals("password") && !str.matches("^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[!@#$%^&*()_+]).{8,}$")) {
                        til.setErrorEnabled(true);
                        til.setError(text);
                        til.requestFocus();
                    } else if (tag.equals("ssn") && !str.matches("^\\d{3}-\\d{2}-\\d{4}$")) {
                        til.setErrorEnabled(true);
                        til.setError(text);
                        til.requestFocus();
                    } else if (tag.equals("mobile") && !str.matches("^\\d{3}-\\d{3}-\\d{4}$")) {
                        til.setErrorEnabled(true);
                        til.setError(text);
                        til.requestFocus();
                    } else if (tag.equals("qty") && Integer.parseInt(str) <= 0) {
                        til.setErrorEnabled(true);
                        til.setError(text);
                        til.requestFocus();
                    }
                }
            }
        }
        // Also returns false for an error set before the call, hence clearErrors before each
        // validation pass.
        return til.getError() == null;
    }
    
    /**
     * Copies the array into a new list in order for the dropdown adapters; an empty array gives an
     * empty list.
     */
    public ArrayList<String> arraytoList(String[] items) {
        ArrayList<String> objects = new ArrayList<String>();
        for (int i = 0; i < items.length; i++)
            objects.add(items[i]);
        return objects;
    }
    
    // sim methods
    public void setList() {
        // Clears the row first, so calling setList again rebuilds exactly ten boxes instead of
        // adding more.
        ll_mobile.removeAllViews();
        for (int i = 0; i < 10; i++) {
            final EditText txt = new EditText(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_5), 0, getResources().getDimensionPixelSize(R.dimen.dp_5), 0);
            txt.setLayoutParams(params);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                txt.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            txt.setTextColor(Color.WHITE);
            txt.setHintTextColor(Color.GRAY);
            txt.setHint("X");
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txt.setTypeface(Typeface.DEFAULT_BOLD);
            txt.setInputType(InputType.TYPE_CLASS_NUMBER);
            txt.setSingleLine(true);
            // The box's index, stored as its tag, is how its watcher finds the next and previous
            // boxes.
            txt.setTag(i);
            txt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    // Records which box changed in the shared pos field before moving focus.
                    pos = Integer.parseInt(txt.getTag().toString());
                    if (txt.getText().length() >= 1) {
                        txt.setSelection(txt.getText().length());
                        // Keeps only the first character: with the cursor at the end, typing 7
                        // into a box holding 5 gives "57", which is cut to "5". This setText runs
                        // the watcher again with one character.
                        if (txt.getText().length() > 1)
                            txt.setText(txt.getText().toString().substring(0, 1));
                        // After a digit, focus moves to the next box, except in the last box
                        // (index 9), which keeps focus.
                        if (pos < ll_mobile.getChildCount() - 1) {
                            txt.clearFocus();
                            ((EditText) ll_mobile.getChildAt(pos + 1)).requestFocus();
                        }
                    } else if (txt.getText().length() == 0 && pos > 0) {
                        // Emptying a box moves focus back one box, except in box 0.
                        txt.clearFocus();
                        ((EditText) ll_mobile.getChildAt(pos - 1)).requestFocus();
                    }
                    // Any digit change clears all form errors, including the digit-row label.
                    clearErrors();
                }
            });
            // Boxes are added in index order, so child i has tag i.
            ll_mobile.addView(txt);
        }
    }
    
    /**
     * Sum of text lengths across all boxes; 0 means no digit was entered.
     */
    public int getLLlength() {
        int len = 0;
        for (int i = 0; i < ll_mobile.getChildCount(); i++)
            len += ((EditText) ll_mobile.getChildAt(i)).getText().length();
        return len;
    }
    
    public String getLLval() {
        String val = "";
        // Concatenates each box in order with "_" for an empty one; e.g. only the first two boxes
        // holding 9 and 8 give "98________".
        for (int i = 0; i < ll_mobile.getChildCount(); i++)
            val += ((EditText) ll_mobile.getChildAt(i)).getText().toString().equals("") ? "_" : ((EditText) ll_mobile.getChildAt(i)).getText().toString();
        return val;
    }
    // end of sim methods
}
