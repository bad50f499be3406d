/*
 * Lets the user choose a new password for the account whose uid arrives in the fragment arguments.
 * Clicking the button clears old errors and runs the activity's checks on both fields. Only when
 * both checks pass does it post the uid and the new password under the tag "Password", and
 * onSuccess acts on replies carrying that tag. A text watcher on both fields clears their errors
 * on every edit.
 */
package com.galbelor.simfinder.Fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.galbelor.simfinder.Utils.MyFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordFragment extends MyFragment {


    String uid  = "";
    TextInputLayout til_new_pass,til_confirm_pass;
    Button btn_set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty string when the "uid" argument is missing, because getString
        // returns the given default.
        uid = getArguments().getString("uid","");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_set_password, container, false);
       til_new_pass = (TextInputLayout)rootView.findViewById(R.id.til_set_password_new);
        til_confirm_pass = (TextInputLayout)rootView.findViewById(R.id.til_set_pass_confirm);
        btn_set = (Button)rootView.findViewById(R.id.btn_set_password);
       // The clear watcher is a field initializer, so it already exists here even though it is
       // declared further down the class.
       til_new_pass.getEditText().addTextChangedListener(clear);
        til_confirm_pass.getEditText().addTextChangedListener(clear);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearErrors();
                // Because && short-circuits, the comparison of the two fields runs only after the
                // check on the new password has passed.
                if(((MyActivity)getActivity()).ChkVal(til_new_pass,4,true)&&((MyActivity)getActivity()).ChkPass(til_new_pass, til_confirm_pass)) {
                    String Url = "https://api.example/sim_finder/wssetpassword.php";
                    RequestParams params = new RequestParams();
                    params.add("user_id",uid);
                    params.add("password",til_new_pass.getEditText().getText().toString());
                    ((MyActivity)getActivity()).callWebService((MyActivity)getActivity(),SetPasswordFragment.this,params,Url,"Password");
                }
            }
        });
        return rootView;
    }



    /**
     * Turning error display off as well as nulling the text removes both the message and the space
     * the layout keeps for it.
     */
    public void clearErrors(){
        til_new_pass.setErrorEnabled(false);
        til_new_pass.setError(null);
        til_confirm_pass.setErrorEnabled(false);
        til_confirm_pass.setError(null);
    }



    /**
     * Copies the array into a new list in the same order; a null array throws on items.length.
     */
    public ArrayList<String> arraytoList(String[] items) {
        ArrayList<String> objects = new ArrayList<String>();

        for(int i=0;i<items.length;i++){
            objects.add(items[i]);
        }

        return objects;
    }


    /**
     * Any edit in either field clears the errors on both, so a message from a failed check
     * disappears once the user starts typing.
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
    public void onSuccess(String response, String tag) {
        super.onSuccess(response, tag);
        if(response!=null) {
            if (tag.equalsIgnoreCase("Password")) {
                try {

                    JSONObject jobj = new JSONObject(response);
                    // Only a Key of "1" counts as success, and any other value leaves the screen
                    // as it is. A missing Key or a reply that is not JSON throws JSONException,
                    // which is only printed.
                    if (jobj.getString("Key").equals("1")) {
                        // The uid is saved to preferences first and then read back into the static
                        // MyActivity.uid, so both hold the same value before the fragment closes.
                        MyActivity.pref.edit().putString("user_id",uid).commit();
                        MyActivity.uid = MyActivity.pref.getString("user_id","");
                        Toast.makeText(getActivity(),"Password Updated Successfully",Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
