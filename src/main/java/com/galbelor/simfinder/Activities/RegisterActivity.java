/*
 * Runs vendor sign-up as two web requests joined by an OTP dialog. The register button validates
 * the form, then callWebService sends the mobile and email fields with tag "GetOTP". onSuccess
 * dispatches on the tag. On Key "1" it shows a dialog whose submit button checks the typed code
 * against the response's DATA and sends the full form with tag "Register". On the "Register" reply
 * it dismisses that same dialog through the shared field and adds a SetPasswordFragment carrying
 * the returned id. Key "0" on the first request marks the primary email or mobile as already
 * existing.
 */
package com.galbelor.simfinder.Activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbelor.simfinder.Fragments.SetPasswordFragment;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyActivity {
    /**
     * Wrapper layouts for every form field. Their inner EditTexts supply the request values, and
     * their hints are reused as field names in error messages.
     */
    TextInputLayout til_shopname, til_ownername,
            til_address1, til_address2, til_address3,
            til_country, til_city, til_area, til_landmark, til_pin,
            til_mobile1, til_mobile2, til_email1, til_email2;
    Button btn_register;
    /**
     * Holds the OTP dialog built in onSuccess, so the cancel button and the later "Register" reply
     * can both dismiss it. It stays null until the first successful "GetOTP" reply.
     */
    AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setActionBar(this, "Vendor Registration");
        // Container whose direct TextInputLayout children are scanned by clearErrors and by the
        // listener loop below.
        final LinearLayout ll_register = (LinearLayout) findViewById(R.id.ll_register);

        til_shopname = (TextInputLayout) findViewById(R.id.til_register_shop_name);
        til_ownername = (TextInputLayout) findViewById(R.id.til_register_owner_name);
        til_address1 = (TextInputLayout) findViewById(R.id.til_register_address1);
        til_address2 = (TextInputLayout) findViewById(R.id.til_register_address2);
        til_address3 = (TextInputLayout) findViewById(R.id.til_register_address3);
        til_country = (TextInputLayout) findViewById(R.id.til_register_country);
        til_city = (TextInputLayout) findViewById(R.id.til_register_city);
        til_area = (TextInputLayout) findViewById(R.id.til_register_area);
        til_landmark = (TextInputLayout) findViewById(R.id.til_register_landmark);
        til_pin = (TextInputLayout) findViewById(R.id.til_register_pin);
        til_mobile1 = (TextInputLayout) findViewById(R.id.til_register_mobile1);
        til_mobile2 = (TextInputLayout) findViewById(R.id.til_register_mobile2);
        til_email1 = (TextInputLayout) findViewById(R.id.til_register_email1);
        til_email2 = (TextInputLayout) findViewById(R.id.til_register_email2);
        btn_register = (Button) findViewById(R.id.btn_register_register);

        // Each required field gets a red asterisk appended to its hint via Html.fromHtml. These
        // eight are exactly the fields passed true as the last ChkVal argument in the click
        // handler.
        til_shopname.setHint(Html.fromHtml(til_shopname.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));
        til_ownername.setHint(Html.fromHtml(til_ownername.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));
        til_address1.setHint(Html.fromHtml(til_address1.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));
        til_country.setHint(Html.fromHtml(til_country.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));
        til_city.setHint(Html.fromHtml(til_city.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));
        til_area.setHint(Html.fromHtml(til_area.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));
        til_pin.setHint(Html.fromHtml(til_pin.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));
        til_mobile1.setHint(Html.fromHtml(til_mobile1.getHint().toString() + "&nbsp;<big><font color=\"red\">*</font></big>"));

        // One watcher object is shared by all fields, so after any edit every field's error is
        // cleared, not just the edited one.
        TextWatcher clear = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearErrors(ll_register);
            }
        };
        // The class comparison is exact, so only direct children that are plain TextInputLayout
        // instances get the watcher. Subclasses and fields nested inside other layouts are
        // skipped.
        for (int i = 0; i < ll_register.getChildCount(); i++) {
            if (ll_register.getChildAt(i).getClass() == TextInputLayout.class)
                ((TextInputLayout) ll_register.getChildAt(i)).getEditText().addTextChangedListener(clear);
        }

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from the previous attempt are wiped before the form is checked again.
                clearErrors(ll_register);

                // The && chain short-circuits, so checking stops at the first ChkVal that returns
                // false. The numbers passed are 2 for names and address parts, 6 for pin and
                // emails, and 10 for mobiles. True is passed only for the eight fields marked with
                // an asterisk.
                if (ChkVal(til_shopname, 2, true) && ChkVal(til_ownername, 2, true) &&
                        ChkVal(til_address1, 2, true) &&
                        ChkVal(til_country, 2, true) && ChkVal(til_city, 2, true) &&
                        ChkVal(til_area, 2, true) &&
                        ChkVal(til_pin, 6, true) &&
                        ChkVal(til_mobile1, 10, true) && ChkVal(til_mobile2, 10, false) &&
                        ChkVal(til_email1, 6, false) && ChkVal(til_email2, 6, false)) {

                    final String Url = "https://api.example/sim_finder/wsgetotp.php";
                    RequestParams params = new RequestParams();
                    params.add("primary_mobile", til_mobile1.getEditText().getText().toString());
                    params.add("secondary_mobile", til_mobile2.getEditText().getText().toString());
                    params.add("primary_email", til_email1.getEditText().getText().toString());
                    params.add("secondary_email", til_email2.getEditText().getText().toString());
                    // The reply comes back through onSuccess with tag "GetOTP".
                    callWebService(RegisterActivity.this, null, params, Url, "GetOTP");

                }
            }
        });
    }

    /**
     * Turns off both the error flag and the message on each direct TextInputLayout child, using
     * the same exact-class test as the listener loop.
     */
    public void clearErrors(LinearLayout ll_register) {
        for (int i = 0; i < ll_register.getChildCount(); i++) {
            if (ll_register.getChildAt(i).getClass() == TextInputLayout.class) {
                ((TextInputLayout) ll_register.getChildAt(i)).setErrorEnabled(false);
                ((TextInputLayout) ll_register.getChildAt(i)).setError(null);
            }
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        // Tags are compared case-insensitively, and a null response is ignored by both branches.
        if (response != null && tag.equalsIgnoreCase("GetOTP")) {
            try {
                final JSONObject jobj = new JSONObject(response);
                // getString throws JSONException when "Key" is absent, and the catch below only
                // logs it.
                if (jobj.getString("Key").equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so the dialog closes only through its cancel button or a
                    // successful "Register" reply.
                    builder.setCancelable(false);
                    builder.setTitle("Enter the OTP");

                    View v = getLayoutInflater().inflate(R.layout.view_otp_dialog, null);
                    final EditText otp = (EditText) v.findViewById(R.id.edit_otp_dialog);
                    Button cancel = (Button) v.findViewById(R.id.btn_otp_dialog_cancel);
                    Button submit = (Button) v.findViewById(R.id.btn_otp_dialog_submit);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The typed code first goes through ChkVal with 4 and true. ChkOTP
                            // then compares it with this reply's DATA value, with "" as the
                            // fallback, which is why jobj is captured as final. The register
                            // request is sent only if both checks pass.
                            if (ChkVal(otp, 4, true) && ChkOTP(otp, ChkNull(jobj, "DATA", ""))) {

                                final String Url = "https://api.example/sim_finder/wsregisteruser.php";
                                RequestParams params = new RequestParams();
                                params.add("shop_name", til_shopname.getEditText().getText().toString());
                                params.add("owner_name", til_ownername.getEditText().getText().toString());
                                params.add("address1", til_address1.getEditText().getText().toString());
                                params.add("address2", til_address2.getEditText().getText().toString());
                                params.add("address3", til_address3.getEditText().getText().toString());
                                params.add("country", til_country.getEditText().getText().toString());
                                params.add("city", til_city.getEditText().getText().toString());
                                params.add("area", til_area.getEditText().getText().toString());
                                params.add("landmark", til_landmark.getEditText().getText().toString());
                                params.add("pin", til_pin.getEditText().getText().toString());
                                params.add("primary_mobile", til_mobile1.getEditText().getText().toString());
                                params.add("secondary_mobile", til_mobile2.getEditText().getText().toString());
                                params.add("primary_email", til_email1.getEditText().getText().toString());
                                params.add("secondary_email", til_email2.getEditText().getText().toString());
                                // All fourteen fields are sent, optional ones included. The reply
                                // returns through onSuccess with tag "Register".
                                callWebService(RegisterActivity.this, null, params, Url, "Register");
                            }
                        }
                    });

                    builder.setView(v);
                    // Stored in the field so that the cancel listener and the "Register" branch
                    // reach this same instance.
                    dialog = builder.create();
                    dialog.show();
                } else if (jobj.getString("Key").equals("0")) {
                    // Get MSg as Email or Mobile then set error on that
                    if (jobj.getString("Message").contains("Email")) {
                        til_email1.setErrorEnabled(true);
                        // The field's hint text is reused as its name in the error message.
                        til_email1.setError(til_email1.getHint().toString() + " Already Exist");
                    }

                    // Not an else branch: a message mentioning both "Email" and "Mobile" flags
                    // both fields.
                    if (jobj.getString("Message").contains("Mobile")) {
                        til_mobile1.setErrorEnabled(true);
                        til_mobile1.setError(til_mobile1.getHint().toString() + " Already Exist");
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the user sees nothing.
                e.printStackTrace();
            }
        } else if (response != null && (tag.equalsIgnoreCase("Register"))) {
            try {

                JSONObject jobj = new JSONObject(response);
                if (jobj.getString("Key").equals("1")) {
                    // DATA holds the new id, which is handed to the fragment under "uid".
                    String str_id = jobj.getString("DATA");

                    Toast.makeText(this, "Registration Successful", Toast.LENGTH_SHORT).show();

                    // The dialog field was set when the OTP prompt was shown, because this request
                    // is only sent from that dialog's submit button.
                    dialog.dismiss();

                    Bundle b = new Bundle();
                    b.putString("uid", str_id);

                    SetPasswordFragment spf = new SetPasswordFragment();
                    spf.setArguments(b);

                    // The fragment is added to fl_container under the tag "Password" without a
                    // back stack entry.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_container, spf, "Password").commit();
                }
            } catch (Exception e) {
                // This catches Exception, so any failure here, including one in the fragment
                // transaction, is only logged.
                e.printStackTrace();
            }
        }
    }
}
