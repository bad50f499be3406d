/*
 * Shows the login screen and handles its links. Login and Forgot Password first validate the
 * username field, then send form parameters through callWebService with a tag, and onSuccess
 * routes each reply by that same tag. A login reply with Key "1" copies the first user record into
 * the shared preferences, sets uid and hands over to SelectActivity, while Key "0" marks both
 * fields invalid. A forgot-password reply opens a non-cancellable OTP dialog whose Submit adds
 * SetPasswordFragment to fl_container. The document links replace that container with a
 * PlaceHolderFragment and retitle the action bar, and onBackPressed restores the title.
 */
package com.galbelor.simfinder.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbelor.simfinder.Fragments.PlaceHolderFragment;
import com.galbelor.simfinder.Fragments.SetPasswordFragment;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity{

    TextInputLayout til_username, til_password;
    Button btn_login, btn_register;
    TextView forgot_pass, terms_conditions, how_it_works, contact_email, contact_sms;

    /**
     * Holds the OTP dialog so its Cancel and Submit listeners, which are created before the dialog
     * exists, can dismiss it; it stays null until the first successful OTP reply and is replaced
     * by each later one.
     */
    AlertDialog dialog = null;
    /**
     * Number placed after the smsto: scheme when the SMS link is tapped.
     */
    static final String phoneNumber = "5550100000";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setActionBar(this,"Login");

        til_username = (TextInputLayout) findViewById(R.id.til_login_username);
        til_password = (TextInputLayout) findViewById(R.id.til_login_password);
        btn_login = (Button) findViewById(R.id.btn_login_login);
        btn_register = (Button) findViewById(R.id.btn_login_register);
        forgot_pass = (TextView) findViewById(R.id.txt_login_forgot_pass);
        terms_conditions = (TextView) findViewById(R.id.txt_login_terms_conditions);
        how_it_works = (TextView) findViewById(R.id.txt_login_how_it_works);
        contact_email = (TextView) findViewById(R.id.txt_login_contact_us_email);
        contact_sms = (TextView) findViewById(R.id.txt_login_contact_us_sms);

        // Html.fromHtml turns the <u> tags into underline spans so these labels look like links;
        // the pdf listener later reads the plain text back without the spans.
        forgot_pass.setText(Html.fromHtml("<u>Forgot Password ?</u>"));
        terms_conditions.setText(Html.fromHtml("<u>Terms & Conditions</u>"));
        how_it_works.setText(Html.fromHtml("<u>How It Works</u>"));
        contact_email.setText(Html.fromHtml("<u>support@app.example</u>"));
        contact_sms.setText(Html.fromHtml("<u>Click for SMS</u>"));

        // One watcher is shared by both fields, so typing in either one clears the errors on both.
        TextWatcher clear = new TextWatcher(){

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

        til_username.getEditText().addTextChangedListener(clear);
        til_password.getEditText().addTextChangedListener(clear);



        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Errors from the previous attempt are cleared first so only this attempt's
                // validation result shows.
                clearErrors();

                // The username is checked before the password and the || short-circuits, so a
                // failing username leaves the password unchecked; the number passed differs per
                // field (1 for the username, 4 for the password).
                if(!ChkVal(til_username,1,true) || !ChkVal(til_password,4,true))
                    return;

                String Url = "https://api.example/sim_finder/wsloginuser.php";

                RequestParams params = new RequestParams();
                // The username is lowercased before sending, as in the forgot-password request,
                // while the password is sent exactly as typed.
                params.add("username",til_username.getEditText().getText().toString().toLowerCase());
                params.add("password",til_password.getEditText().getText().toString());

                // The "Login" tag is what onSuccess matches (ignoring case) to route this reply;
                // changing one without the other leaves the reply unhandled.
                callWebService(LoginActivity.this,null,params,Url,"Login");

            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The login screen is not finished here, so backing out of registration returns to
                // it.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Verify the username
                if(!ChkVal(til_username,1,true))
                    return;

                // Only the username is needed to request a one-time code; the reply arrives in
                // onSuccess under the getOTP1 tag.
                String Url = "https://api.example/sim_finder/wsgetotp1.php";

                RequestParams params = new RequestParams();
                params.add("username",til_username.getEditText().getText().toString().toLowerCase());

                callWebService(LoginActivity.this,null,params,Url,"getOTP1");

            }
        });


        View.OnClickListener pdf_click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The file name comes from the tapped label: "Terms & Conditions" becomes "Terms
                // and Conditions.pdf" and "How It Works" becomes "How It Works.pdf".
                String name = ((TextView)view).getText().toString().replace("&","and")+".pdf";

                setActionBar(LoginActivity.this,name);

                Bundle b = new Bundle();
                b.putString("name",name);

                PlaceHolderFragment phf = new PlaceHolderFragment();
                phf.setArguments(b);

                // replace swaps out whatever is in fl_container, and the back-stack entry lets the
                // back key undo it; onBackPressed then restores the Login title.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, phf).addToBackStack("").commit();
            }
        };

        terms_conditions.setOnClickListener(pdf_click);
        how_it_works.setOnClickListener(pdf_click);

        contact_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Create the Intent
                Intent emailIntent = new Intent (Intent.ACTION_SENDTO) ;

                // Set the data for the Intent as a Uri
                emailIntent.setData(Uri.parse("mailto:support@app.example"));

                // Set the Compose Message mode to true
                emailIntent.putExtra("compose_mode", true);

                // Start the activity with the Intent
                startActivity(emailIntent);

            }
        });

        contact_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String smsToUri = "smsto:" + phoneNumber;

                Intent smsIntent = new Intent(Intent.ACTION_SENDTO,

                        Uri.parse(smsToUri));

                smsIntent.putExtra("compose_mode", true);

                startActivity(smsIntent);

            }
        });

    }

    /**
     * Turns off error display on both fields and drops any message; called by the text watcher and
     * at the start of each login attempt.
     */
    public void clearErrors(){

        til_username.setErrorEnabled(false);
        til_password.setErrorEnabled(false);

        til_username.setError(null);
        til_password.setError(null);

    }

    @Override
    public void onBackPressed() {

        // The count is read before super pops the entry: with a document or password fragment
        // showing, the title goes back to Login, and with an empty stack super closes the
        // activity.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0 )
            setActionBar(this,"Login");

        super.onBackPressed();

    }

    @Override
    public void onSuccess(String response, String tag) {
        super.onSuccess(response, tag);

        // Replies are routed by the tag given to callWebService; a null response or an unknown tag
        // is ignored.
        if(response!=null && tag.equalsIgnoreCase("Login")){

            JSONObject jobj;
            try {
                jobj = new JSONObject(response);

                //Successful Login , Store info in the SharedPreferences
                if(jobj.getString("Key").equals("1")){

                    // DATA is read as text and parsed again as an array, and only its first
                    // element is used; a DATA that is not JSON array text, or an empty array,
                    // throws JSONException, which the catch below only logs.
                    JSONArray jarray = new JSONArray(jobj.getString("DATA"));

                    // Each key is written and committed through its own editor; executive_id is
                    // given "0" as its ChkNull default while the rest get an empty string.
                    // ProfileActivity reads these same keys.
                    pref.edit().putString("user_id",ChkNull(jarray.getJSONObject(0),"id","")).commit();
                    pref.edit().putString("user_role",ChkNull(jarray.getJSONObject(0),"user_role","")).commit();
                    pref.edit().putString("executive_id",ChkNull(jarray.getJSONObject(0),"executive_id","0")).commit();
                    pref.edit().putString("vender_id",ChkNull(jarray.getJSONObject(0),"vender_id","")).commit();
                    pref.edit().putString("shop_name",ChkNull(jarray.getJSONObject(0),"shop_name","")).commit();
                    pref.edit().putString("owner_name",ChkNull(jarray.getJSONObject(0),"owner_name","")).commit();
                    pref.edit().putString("address_1",ChkNull(jarray.getJSONObject(0),"address_1","")).commit();
                    pref.edit().putString("address_2",ChkNull(jarray.getJSONObject(0),"address_2","")).commit();
                    pref.edit().putString("address_3",ChkNull(jarray.getJSONObject(0),"address_3","")).commit();
                    pref.edit().putString("country",ChkNull(jarray.getJSONObject(0),"country","")).commit();
                    pref.edit().putString("city",ChkNull(jarray.getJSONObject(0),"city","")).commit();
                    pref.edit().putString("area",ChkNull(jarray.getJSONObject(0),"area","")).commit();
                    pref.edit().putString("landmark",ChkNull(jarray.getJSONObject(0),"landmark","")).commit();
                    pref.edit().putString("pin",ChkNull(jarray.getJSONObject(0),"pin","")).commit();
                    pref.edit().putString("primary_mobile",ChkNull(jarray.getJSONObject(0),"primary_mobile","")).commit();
                    pref.edit().putString("primary_email",ChkNull(jarray.getJSONObject(0),"primary_email","")).commit();
                    pref.edit().putString("secondary_mobile",ChkNull(jarray.getJSONObject(0),"secondary_mobile","")).commit();
                    pref.edit().putString("secondary_email",ChkNull(jarray.getJSONObject(0),"secondary_email","")).commit();
                    pref.edit().putString("is_approved",ChkNull(jarray.getJSONObject(0),"is_approved","")).commit();

                    // uid is refreshed from the value just stored so it matches the preferences
                    // before the next screen opens.
                    uid = pref.getString("user_id","");

                    startActivity(new Intent(this,SelectActivity.class));
                    // finish removes the login screen so back from SelectActivity does not return
                    // to it.
                    finish();

                }

                //Unsuccessful Login, Show Generic Errors
                else if(jobj.getString("Key").equals("0")){

                    // Both fields show the same message because only Key is examined; a Key other
                    // than "1" or "0" leaves the screen unchanged.
                    til_username.setErrorEnabled(true);
                    til_password.setErrorEnabled(true);

                    til_username.setError("Username OR Password is Invalid");
                    til_password.setError("Username OR Password is Invalid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if(response!=null && tag.equalsIgnoreCase("getOTP1")){

            JSONObject jobj;
            try {
                jobj = new JSONObject(response);

                //Successful OTP sent
                if(jobj.getString("Key").equals("1")){

                    // Here DATA is a single object, unlike the array in the login reply; it must
                    // carry both otp and user_id, or getString throws and the dialog is never
                    // shown.
                    JSONObject jdata = new JSONObject(ChkNull(jobj,"DATA",""));

                    final String str_otp = jdata.getString("otp");
                    final String str_id = jdata.getString("user_id");

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(this);
                    // Non-cancellable, so back or an outside tap does not close it; only Cancel or
                    // a passing Submit dismisses it.
                    builder.setCancelable(false);
                    builder.setTitle("Enter the OTP");

                    View v = getLayoutInflater().inflate(R.layout.view_otp_dialog, null);
                    final EditText otp = (EditText) v.findViewById(R.id.edit_otp_dialog);
                    Button cancel = (Button) v.findViewById(R.id.btn_otp_dialog_cancel);
                    Button submit = (Button) v.findViewById(R.id.btn_otp_dialog_submit);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The typed code is checked by ChkVal with 4 and then by ChkOTP
                            // against the otp from the reply; any failure keeps the dialog open.
                            if(!ChkVal(otp,4,true) || !ChkOTP(otp,str_otp))
                                return;

                            dialog.dismiss();

                            Bundle b = new Bundle();
                            b.putString("uid", str_id);

                            SetPasswordFragment spf = new SetPasswordFragment();
                            spf.setArguments(b);

                            // add, not replace, puts the password fragment over the current
                            // container content with its own back-stack entry named Password; it
                            // receives the user_id from the reply as uid.
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, spf, "Password").addToBackStack("Password").commit();

                        }
                    });


                    builder.setView(v);
                    // dialog is assigned before show, so the listeners above find it set when
                    // tapped.
                    dialog = builder.create();
                    dialog.show();

                }

                //Unsuccessful OTP, Show Generic Errors
                else if(jobj.getString("Key").equals("0")){

                    // Only the username is marked because it is the only value sent for this
                    // request.
                    til_username.setErrorEnabled(true);
                    til_username.setError("Username Invalid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
