/*
 * Lets a logged-in user edit the shop profile held in the shared preferences. onCreate marks the
 * required fields with a red asterisk in their hints, fills every field from the preference keys
 * written at login, and disables the shop id and primary mobile fields. Update validates the
 * fields in order and posts the editable values under the UpdateProfile tag. On Key "1", onSuccess
 * copies the same on-screen values back into the preferences and then closes the screen. Errors
 * are shown per field and are cleared together by walking the direct children of ll_profile.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends MyActivity {

    TextInputLayout til_shopid, til_shopname, til_ownername, til_address1, til_address2, til_address3, til_country, til_city, til_area, til_landmark, til_pin, til_mobile1, til_mobile2, til_email1, til_email2;
    Button btn_update;

    AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setActionBar(this,"Update Profile");

        // Final so the watcher and the click listener below can use it; only its direct children
        // are scanned for TextInputLayouts.
        final LinearLayout ll_profile = (LinearLayout) findViewById(R.id.ll_profile);

        til_shopid = (TextInputLayout) findViewById(R.id.til_profile_shop_id);
        til_shopname = (TextInputLayout) findViewById(R.id.til_profile_shop_name);
        til_ownername = (TextInputLayout) findViewById(R.id.til_profile_owner_name);
        til_address1 = (TextInputLayout) findViewById(R.id.til_profile_address1);
        til_address2 = (TextInputLayout) findViewById(R.id.til_profile_address2);
        til_address3 = (TextInputLayout) findViewById(R.id.til_profile_address3);
        til_country = (TextInputLayout) findViewById(R.id.til_profile_country);
        til_city = (TextInputLayout) findViewById(R.id.til_profile_city);
        til_area = (TextInputLayout) findViewById(R.id.til_profile_area);
        til_landmark = (TextInputLayout) findViewById(R.id.til_profile_landmark);
        til_pin = (TextInputLayout) findViewById(R.id.til_profile_pin);
        til_mobile1 = (TextInputLayout) findViewById(R.id.til_profile_mobile1);
        til_mobile2 = (TextInputLayout) findViewById(R.id.til_profile_mobile2);
        til_email1 = (TextInputLayout) findViewById(R.id.til_profile_email1);
        til_email2 = (TextInputLayout) findViewById(R.id.til_profile_email2);
        btn_update = (Button) findViewById(R.id.btn_profile_update);

        // Each required field's existing hint gets a non-breaking space and a large red asterisk
        // appended, which Html.fromHtml turns into styled text; only these eight fields are
        // marked.
        til_shopid.setHint(Html.fromHtml(til_shopid.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));
        til_shopname.setHint(Html.fromHtml(til_shopname.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));
        til_ownername.setHint(Html.fromHtml(til_ownername.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));
        til_address1.setHint(Html.fromHtml(til_address1.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));
        til_country.setHint(Html.fromHtml(til_country.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));
        til_city.setHint(Html.fromHtml(til_city.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));
        til_area.setHint(Html.fromHtml(til_area.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));
        til_pin.setHint(Html.fromHtml(til_pin.getHint().toString()+"&nbsp;<big><font color=\"red\">*</font></big>"));


        // Shared by every scanned field, so editing any of them clears every error in the form.
        TextWatcher clear = new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearErrors(ll_profile);
            }
        };

        // getClass() == matches exactly TextInputLayout, so subclasses and layouts nested deeper
        // inside other children get no watcher, and clearErrors skips them too.
        for (int i=0;i<ll_profile.getChildCount();i++)
            if(ll_profile.getChildAt(i).getClass() == TextInputLayout.class)
                ((TextInputLayout) ll_profile.getChildAt(i)).getEditText().addTextChangedListener(clear);

        // The shop id field shows the user_id stored at login; a missing key shows as an empty
        // field.
        til_shopid.getEditText().setText(pref.getString("user_id",""));
        til_shopname.getEditText().setText(pref.getString("shop_name",""));
        til_ownername.getEditText().setText(pref.getString("owner_name",""));
        til_address1.getEditText().setText(pref.getString("address_1",""));
        til_address2.getEditText().setText(pref.getString("address_2",""));
        til_address3.getEditText().setText(pref.getString("address_3",""));
        til_country.getEditText().setText(pref.getString("country",""));
        til_city.getEditText().setText(pref.getString("city",""));
        til_area.getEditText().setText(pref.getString("area",""));
        til_landmark.getEditText().setText(pref.getString("landmark",""));
        til_pin.getEditText().setText(pref.getString("pin",""));
        til_mobile1.getEditText().setText(pref.getString("primary_mobile",""));
        til_mobile2.getEditText().setText(pref.getString("secondary_mobile",""));
        til_email1.getEditText().setText(pref.getString("primary_email",""));
        til_email2.getEditText().setText(pref.getString("secondary_email",""));

        // These two fields are display only: neither is sent in the update request, and their
        // preference values are not rewritten on success.
        til_shopid.setEnabled(false);
        til_mobile1.setEnabled(false);

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clearErrors(ll_profile);

                // Checks run left to right and stop at the first failure, so only one field shows
                // an error per tap. The false flag is passed for the second mobile and both
                // emails, and the number varies by field, for example 6 for pin and 10 for the
                // mobiles.
                if(!ChkVal(til_shopname,2,true) || !ChkVal(til_ownername,2,true) || !ChkVal(til_address1,2,true) || !ChkVal(til_country,2,true)|| !ChkVal(til_city,2,true) || !ChkVal(til_area,2,true) || !ChkVal(til_pin,6,true) || !ChkVal(til_mobile1,10,true) || !ChkVal(til_mobile2,10,false) || !ChkVal(til_email1,6,false) || !ChkVal(til_email2,6,false))
                    return;

                String Url = "https://api.example/sim_finder/wsupdateprofile.php";

                RequestParams params = new RequestParams();
                // The id comes from the preferences rather than from the disabled field; the
                // request names address1 to address3 differ from the address_1 style preference
                // keys.
                params.add("id",pref.getString("user_id",""));
                params.add("shop_name",til_shopname.getEditText().getText().toString());
                params.add("owner_name",til_ownername.getEditText().getText().toString());
                params.add("address1",til_address1.getEditText().getText().toString());
                params.add("address2",til_address2.getEditText().getText().toString());
                params.add("address3",til_address3.getEditText().getText().toString());
                params.add("country",til_country.getEditText().getText().toString());
                params.add("city",til_city.getEditText().getText().toString());
                params.add("area",til_area.getEditText().getText().toString());
                params.add("landmark",til_landmark.getEditText().getText().toString());
                params.add("pin",til_pin.getEditText().getText().toString());
                params.add("secondary_mobile",til_mobile2.getEditText().getText().toString());
                params.add("primary_email",til_email1.getEditText().getText().toString());
                params.add("secondary_email",til_email2.getEditText().getText().toString());

                // The UpdateProfile tag must match the check in onSuccess, or the reply is not
                // handled.
                callWebService(ProfileActivity.this,null,params,Url,"UpdateProfile");

            }
        });
    }

    /**
     * Walks the same direct children as the watcher setup and, for each exact TextInputLayout,
     * disables error display and removes the message.
     */
    public void clearErrors(LinearLayout ll_profile){

        for (int i=0;i<ll_profile.getChildCount();i++) {
            if (ll_profile.getChildAt(i).getClass() == TextInputLayout.class) {
                ((TextInputLayout) ll_profile.getChildAt(i)).setErrorEnabled(false);
                ((TextInputLayout) ll_profile.getChildAt(i)).setError(null);
            }
        }
    }

    @Override
    public void onSuccess(String response, String tag) {

        // Only UpdateProfile replies are handled. A null response, another tag or a Key other than
        // "1" leaves the form open with no message, and a parse error is only logged.
        if(response!=null && tag.equalsIgnoreCase("UpdateProfile")){

            JSONObject jobj;
            try {
                jobj = new JSONObject(response);

                //Profile updated, store the new values in the SharedPreferences
                if(jobj.getString("Key").equals("1")){

                    // The values stored are the ones still on screen, not values from the reply,
                    // so a later ProfileActivity shows the edited text under the same keys; each
                    // key is committed through its own editor.
                    pref.edit().putString("shop_name",ChkNull(til_shopname.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("owner_name",ChkNull(til_ownername.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("address_1",ChkNull(til_address1.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("address_2",ChkNull(til_address2.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("address_3",ChkNull(til_address3.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("country",ChkNull(til_country.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("city",ChkNull(til_city.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("area",ChkNull(til_area.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("landmark",ChkNull(til_landmark.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("pin",ChkNull(til_pin.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("primary_email",ChkNull(til_email1.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("secondary_mobile",ChkNull(til_mobile2.getEditText().getText().toString(),"")).commit();
                    pref.edit().putString("secondary_email",ChkNull(til_email2.getEditText().getText().toString(),"")).commit();

                    // finish returns to the previous screen once the update has been stored.
                    Toast.makeText(this, "Profile Updated Successfully!!", Toast.LENGTH_SHORT).show();
                    finish();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
