/*
 * Lets the user enter and confirm a new password. The set button clears errors, checks the new
 * password with ChkVal and the pair with ChkPass, then shows a success toast and closes the
 * activity. A shared watcher clears both fields' errors on any edit. onSuccess closes with the
 * same toast when a "Password"-tagged reply carries Key "1".
 */
package com.galbelor.simfinder.Activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends MyActivity {
    TextInputLayout til_new_password, til_confirm_password;
    Button btn_set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        setActionBar(this,"Set New Password");

        til_new_password = (TextInputLayout) findViewById(R.id.til_set_password_new);
        til_confirm_password = (TextInputLayout) findViewById(R.id.til_set_pass_confirm);
        btn_set = (Button) findViewById(R.id.btn_set_password);

        // One watcher serves both fields, and typing in either clears the errors on both.
        TextWatcher clear = new TextWatcher() {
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
        til_new_password.getEditText().addTextChangedListener(clear);
        til_confirm_password.getEditText().addTextChangedListener(clear);

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from the previous attempt are cleared before the fields are checked
                // again.
                clearErrors();

                // Because of short-circuiting, ChkPass runs only after ChkVal, called with 4 and
                // true, has passed for the new password.
                if (ChkVal(til_new_password, 4, true) &&
                        ChkPass(til_new_password, til_confirm_password)) {

                    RequestParams params = new RequestParams();
                    params.add("id","");
                    params.add("password",til_new_password.getEditText().getText().toString());

                    /* ********* Call API here and then show following success message ********* */

                    Toast.makeText(SetPasswordActivity.this, "Password Set Successfully",
                            Toast.LENGTH_SHORT).show();
                    // Closing the activity returns the user to the previous screen.
                    finish();
                }
            }
        });
    }

    /**
     * Turns off both the error flag and the message on each of the two fields.
     */
    public void clearErrors() {
        til_new_password.setErrorEnabled(false);
        til_new_password.setError(null);

        til_confirm_password.setErrorEnabled(false);
        til_confirm_password.setError(null);
    }

    @Override
    public void onSuccess(String response, String tag) {
        // The superclass handling runs before the tag check.
        super.onSuccess(response, tag);

        if (response != null && (tag.equalsIgnoreCase("Password"))) {
            try {
                JSONObject jobj = new JSONObject(response);
                if (jobj.getString("Key").equals("1")) {
                    Toast.makeText(this, "Password Set Successfully", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                // Bad JSON is only logged, and the activity stays open.
                e.printStackTrace();
            }
        }
    }
}
