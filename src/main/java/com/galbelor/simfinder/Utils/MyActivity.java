/*
 * Base activity whose onCreate loads the "SimFinder" preferences, the stored user id and five
 * typefaces into static fields that every subclass and helper reads. callWebService posts form
 * parameters with loopj's AsyncHttpClient behind a modal progress dialog and hands the answer,
 * with its tag, to the fragment's onSuccess/onFailure when a fragment is given and to the
 * activity's otherwise, so subclasses override those hooks. The ChkVal family validates input
 * fields by setting an error on them and then reporting whether the error is still null.
 * setActionBar builds a custom action bar whose controls depend on the concrete activity class,
 * the title and the stored user role.
 */
package com.galbelor.simfinder.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelor.simfinder.Activities.LoginActivity;
import com.galbelor.simfinder.Activities.ProfileActivity;
import com.galbelor.simfinder.Activities.ReportActivity;
import com.galbelor.simfinder.Activities.SelectActivity;
import com.galbelor.simfinder.Activities.SimsActivity;
import com.galbelor.simfinder.Adapters.CustomMenuSpinnerAdapter;
import com.galbelor.simfinder.Fragments.SearchFragment;
import com.galbelor.simfinder.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends AppCompatActivity {
    /**
     * Static, so classes without an activity reference can read them; they are reloaded in every
     * onCreate, and the logout branch of setActionBar rewrites uid.
     */
    public static SharedPreferences pref;
    public static String uid;
    public static Typeface tf,tf_bold,tf_extra_bold,tf_awesome,tf_awesome_stacked;
    /**
     * Joins items in toString and splits them in toList; split reads it as a regex, and none of
     * its characters are regex metacharacters, so it matches literally. An item that contains it
     * comes back as several items.
     */
    public static final String seprator="%!@#%";
    /**
     * loopj 1.4.4 reaches a response handler only through a weak reference once its request has
     * ended, so the activity holds the latest one until its answer has been handled.
     */
    AsyncHttpResponseHandler responseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref=getSharedPreferences("SimFinder",MODE_PRIVATE);
        uid=pref.getString("user_id","");
        // Runs on every activity creation, replacing the shared typefaces with fresh ones each
        // time.
        tf=Typeface.createFromAsset(getAssets(),"OpenSans-Regular.ttf");
        tf_bold=Typeface.createFromAsset(getAssets(),"OpenSans-Bold.ttf");
        tf_extra_bold=Typeface.createFromAsset(getAssets(),"OpenSans-ExtraBold.ttf");
        tf_awesome=Typeface.createFromAsset(getAssets(),"fontawesome.ttf");
        tf_awesome_stacked=Typeface.createFromAsset(getAssets(),"fontawesome_stacked.ttf");
    }

    /**
     * Hook for subclasses: response is the raw body and tag is the value passed to callWebService,
     * so one override can tell several requests apart.
     */
    public void onSuccess(String response,String tag){

    }

    /**
     * Only 404 and 500 get their own message; any other status code gets the generic one.
     */
    public void onFailure(int statusCode){
        if(statusCode==404){
            Toast.makeText(this, "Requested resource not found", Toast.LENGTH_LONG).show();
        }else if(statusCode==500){
            Toast.makeText(this, "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, "Unknown error!! null returned", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * activity supplies the context, the connectivity check and the responseHandler field, so it
     * must not be null. When there is no connected network only a toast is shown: no request is
     * sent and neither hook is called.
     */
    public void callWebService(final MyActivity activity,final MyFragment fragment,RequestParams params,String server_url,final String tag){
        ConnectivityManager conMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            // Not cancelable, so the user cannot act until the answer arrives or the 30-second
            // timer below fires.
            final ProgressDialog prgDialog = new ProgressDialog(activity);
            if (activity!=null && prgDialog!=null) {
                prgDialog.setMessage("Please Wait..");
                prgDialog.setIndeterminate(true);
                prgDialog.setCancelable(false);
                prgDialog.show();
            }

            AsyncHttpClient newclient = new AsyncHttpClient();
            // toServer lets the simfinder.server property redirect the request to another host.
            newclient.post(toServer(server_url), params,
                    activity.responseHandler = new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            if (prgDialog!=null && prgDialog.isShowing()){
                                prgDialog.dismiss();
                            }

                            // The fragment takes precedence; the activity's hook runs only when no
                            // fragment was passed, and the tag is forwarded unchanged.
                            if (fragment==null){
                                activity.onSuccess(response,tag);
                            }else{
                                fragment.onSuccess(response,tag);
                            }

                        }

                        // When error occured
                        @Override
                        public void onFailure(int statusCode, Throwable error,
                                              String content) {
                            // Hide Progress Dialog
                            if (prgDialog!=null && prgDialog.isShowing()){
                                prgDialog.dismiss();
                            }

                            // Same routing as success; only the status code is forwarded, and the
                            // Throwable and body are dropped.
                            if (fragment==null){
                                activity.onFailure(statusCode);
                            }else if(fragment!=null){
                                fragment.onFailure(statusCode);
                            }
                        }
                    });
            // Posts to the current thread's looper. After 30000 ms a still-visible dialog is
            // dismissed with a warning. The request itself is not cancelled, so a late answer
            // still reaches the callbacks, whose isShowing check then skips the dismiss.
            Handler h=new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(prgDialog!=null && prgDialog.isShowing()) {
                        Toast.makeText(activity, "Connection Terminated, data may not have updated", Toast.LENGTH_LONG).show();
                        prgDialog.dismiss();
                    }
                }
            },30000);
        }else{
            Toast.makeText(activity, "Please check your Network connection..!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Where the system property simfinder.server is set (such as http://127.0.0.1:8123), it takes
     * the place of the URL's scheme and host. Unset, the URL is returned as written.
     */
    public static String toServer(String url){
        // replaceFirst treats the property as a replacement string, so "$" or "\" in it has
        // special meaning. The pattern matches only a lowercase scheme: a URL with an uppercase
        // scheme is returned unchanged.
        String server=System.getProperty("simfinder.server");
        return server==null || server.length()==0 ? url : url.replaceFirst("^[a-z]+://[^/]+",server);
    }

    /**
     * The literal text "null" in any case also counts as missing: ChkNull("NULL","-") and
     * ChkNull("","-") both return "-".
     */
    public String ChkNull(String strToChk,String defaultStr){
        if(strToChk==null || strToChk.length()<=0 || strToChk.equalsIgnoreCase("null")){
            return defaultStr;
        }
        return strToChk;
    }

    /**
     * Only the first character of the whole string is raised and the rest is lowered, so "hELLO
     * wORLD" becomes "Hello world". Null, empty and "null" are returned as they are.
     */
    public String toTitleCase(String strToChk){
        if(strToChk==null || strToChk.length()<=0 || strToChk.equalsIgnoreCase("null")){
            return strToChk;
        }
        return strToChk.substring(0,1).toUpperCase()+strToChk.toLowerCase().substring(1);
    }

    /**
     * org.json's getString turns a JSON null into "null", so the equalsIgnoreCase test also
     * rejects null values. The has() guard keeps getString from throwing for a missing key. On any
     * JSONException the default is returned.
     */
    public String ChkNull(JSONObject jobj,String jid,String defaultStr){
        try {
            if (jobj.has(jid) && jobj.getString(jid)!=null && jobj.getString(jid).length() > 0 && !jobj.getString(jid).equalsIgnoreCase("null")) {
                defaultStr = jobj.getString(jid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultStr;
    }

    /**
     * Leading and trailing spaces are trimmed in the field first. The checks then run in order and
     * only the first failure sets an error. The hint must be non-null, and "*" and "Enter the "
     * are removed from it, so a hint of "Enter the Name*" yields "Name is mandatory". An empty,
     * optional field sets nothing.
     */
    public static boolean ChkVal(EditText et,int minLen,boolean ismandatory){
        if((et.getText().toString().length()>0 && et.getText().toString().startsWith(" "))||et.getText().toString().endsWith(" ")){
            et.setText(et.getText().toString().trim());
        }
        if(et.getText().toString().length()==0){
            if (ismandatory) {
                et.setError(et.getHint().toString().replaceAll("\\*", "").replace("Enter the ", "") + " is mandatory");
                et.requestFocus();
            }
        }else if(et.getText().toString().length()<minLen){
            et.setError("Invalid " + et.getHint().toString().replaceAll("\\*", "").replace("Enter the ", ""));
            et.requestFocus();
        }else if(et.getTag()!=null && et.getTag().toString().equals("mobile") && !et.getText().toString().matches("^(7|8|9)\\d{9}$")){
            et.setError("Invalid " + et.getHint().toString().replaceAll("\\*", "").replace("Enter the ", ""));
            et.requestFocus();
        }else if(et.getTag()!=null && et.getTag().toString().equals("qty") && Integer.parseInt(et.getText().toString())<=0){
            et.setError("Invalid " + et.getHint().toString().replaceAll("\\*", "").replace("Enter the ", ""));
            et.requestFocus();
        }else if(et.getText().toString().startsWith(" ")||et.getText().toString().endsWith(" ")){
            et.setError(et.getHint().toString().replaceAll("\\*", "") + " value Can't Start or End With Space");
            et.requestFocus();
        }
        return et.getError() == null;
    }

    /**
     * Same idea as the EditText version, but messages go on the TextInputLayout and the label
     * comes from its hint with "*" removed. Nothing here clears an error, so an error left by an
     * earlier call keeps the result false.
     */
    public boolean ChkVal(TextInputLayout til,int minLen,boolean ismandatory){
        final EditText et=til.getEditText();
        String text=et.getText().toString();
        String tag="";
        if(et.getTag()!=null) {
            tag = et.getTag().toString();
        }
        String error="";
        String hint=til.getHint().toString().replaceAll("\\*","");

        if(text.length()==0){
            if (ismandatory) {
                // A "date" field is made focusable in touch mode just long enough for requestFocus
                // to land on it, then set back.
                if(tag.equals("date")){et.setFocusableInTouchMode(true);}
                til.setErrorEnabled(true);
                til.setError(hint + " is mandatory");
                til.requestFocus();
                if(tag.equals("date")){et.setFocusableInTouchMode(false);}
            }
        }else if(text.length()<minLen){
            // For a password, e.g. minLen 8 with the hint "Password", the message reads "Password
            // must be at least 8 characters long".
            if(tag.equals("password")) {
                error = hint + " must be at least " + minLen + " characters long";
            }else{
                error="Invalid " + hint;
            }
            til.setErrorEnabled(true);
            til.setError(error);
            til.requestFocus();
        }else if(tag.length()>0){
            // The password needs one uppercase letter, one lowercase letter, one digit, one of
            // !@#$%^&*()_+ and at least 8 characters: "Abcdef1!" passes and "abcdef1!" fails.
            if(tag.equals("password") && !text.matches("^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[!@#$%^&*()_+]).{8,}$")) {
                error=hint + " must contain at least 1 Uppercase Letter, 1 Lowercase Letter, 1 Numeric Digit and 1 Special Symbol";
            }else{
                error="Invalid " + hint;
            }
            // Only password, mobile and qty rules can fail here; any other tag passes. The hint
            // test for "mobile" is reached only when the field has some tag.
            if((tag.equals("password") && !text.matches("^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[!@#$%^&*()_+]).{8,}$")) || ((tag.equals("mobile")|| hint.toLowerCase().contains("mobile")) && !text.matches("^(7|8|9)\\d{9}$")) || (tag.equals("qty") && Integer.parseInt(text)<=0)){
                til.setErrorEnabled(true);
                til.setError(error);
                til.requestFocus();
            }
        }
        return til.getError() == null;
    }

    /**
     * error is the spinner's placeholder text. The field fails when its text still equals that
     * placeholder, ignoring case.
     */
    public boolean ChkSpinVal(TextInputLayout til_spin,String error){
        if (til_spin.getEditText().getText().toString().equalsIgnoreCase(error)) {
            til_spin.setErrorEnabled(true);
            til_spin.setError(til_spin.getHint().toString().replaceAll("\\*", "") + " is mandatory");
            til_spin.requestFocus();
        }
        return til_spin.getError() == null;
    }

    /**
     * The comparison is exact and case-sensitive. Both fields get the same message and the confirm
     * field ends up focused because it asks last, but the result reads only til_pass's error.
     */
    public boolean ChkPass(TextInputLayout til_pass,TextInputLayout til_confirm_pass){
        if(!til_pass.getEditText().getText().toString().equals(til_confirm_pass.getEditText().getText().toString())){
            String error=til_pass.getHint().toString()+" and "+til_confirm_pass.getHint().toString()+" do not match";
            til_pass.setErrorEnabled(true);
            til_confirm_pass.setErrorEnabled(true);
            til_pass.setError(error);
            til_confirm_pass.setError(error);
            til_pass.requestFocus();
            til_confirm_pass.requestFocus();
        }
        return til_pass.getError()==null;
    }

    /**
     * Passes only on an exact, case-sensitive match with the expected code.
     */
    public boolean ChkOTP(EditText et,String otp){
        if(!et.getText().toString().equals(otp)){
            et.setError("Invalid " + et.getHint().toString().replaceAll("\\*", "").replace("Enter the ", ""));
            et.requestFocus();
        }
        return et.getError()==null;
    }

    /**
     * Inflation and class checks use activity, while the action bar, startActivity and finish act
     * on this, so callers pass themselves. A title of the form "main;sub" is shown on two lines.
     */
    public void setActionBar(final MyActivity activity,String Title){
        final View v=activity.getLayoutInflater().inflate(R.layout.view_cust_actionbar,null);
        final TextView back,search,title;
        final EditText edit_search;
        final Spinner menu;
        back=(TextView)v.findViewById(R.id.txt_cust_action_back);
        title=(TextView)v.findViewById(R.id.txt_cust_action_title);
        edit_search=(EditText)v.findViewById(R.id.edit_cust_action_search);
        search=(TextView)v.findViewById(R.id.txt_cust_action_search);
        menu=(Spinner)v.findViewById(R.id.spin_cust_action_menu);
        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the icon's space in the layout; GONE removes it.
        search.setVisibility(activity.getClass()==SimsActivity.class?View.VISIBLE:activity.getClass()==SelectActivity.class && Title.equalsIgnoreCase("Select Number")?View.GONE:View.INVISIBLE);
        menu.setVisibility(activity.getClass()==SelectActivity.class && Title.equalsIgnoreCase("Select Number")?View.VISIBLE:View.GONE);
        if(activity.getClass()==SelectActivity.class && Title.equalsIgnoreCase("Select Number")){
            // Attaching an adapter makes the Spinner report its initial position 0. This flag lets
            // case 0 swallow that first report instead of acting on it.
            SelectActivity.ishowmenu=true;
            edit_search.setVisibility(View.VISIBLE);
            edit_search.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit_search.setHint("Search Number");
            title.setVisibility(View.GONE);
            if(pref.getString("user_role","").equalsIgnoreCase("vendor")) {
                menu.setAdapter(new CustomMenuSpinnerAdapter(activity, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.vendor_menus)));
            }else if(pref.getString("user_role","").equalsIgnoreCase("executive")){
                menu.setAdapter(new CustomMenuSpinnerAdapter(activity, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.executive_menus)));
            }
            menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each handled pick resets the selection to position 3, so choosing the same
                    // item again is a change and fires again. Vendors get profile (0), report (1)
                    // and logout (2). For executives, case 1 falls through to logout. With any
                    // other role no adapter is set.
                    switch (i){
                        case 0:
                            if(pref.getString("user_role","").equalsIgnoreCase("vendor") && !SelectActivity.ishowmenu){
                                Intent intent = new Intent(activity, ProfileActivity.class);
                                startActivity(intent);
                                menu.setSelection(3);
                                break;
                            }else if(pref.getString("user_role","").equalsIgnoreCase("vendor") && SelectActivity.ishowmenu){
                                SelectActivity.ishowmenu=false;
                                menu.setSelection(3);
                                break;
                            }else if(pref.getString("user_role","").equalsIgnoreCase("executive") && SelectActivity.ishowmenu){
                                SelectActivity.ishowmenu=false;
                                menu.setSelection(3);
                                break;
                            }
                            // any other selection of the first item falls through to logout
                        case 1:
                            if(pref.getString("user_role","").equalsIgnoreCase("vendor")) {
                                Intent intent = new Intent(activity, ReportActivity.class);
                                startActivity(intent);
                                menu.setSelection(3);
                                break;
                            }
                        case 2:
                            // commit writes synchronously, so the empty user id is stored before
                            // LoginActivity starts. CLEAR_TOP plus finish drops the current screen
                            // from the stack.
                            pref.edit().putString("user_id", "").commit();
                            uid = pref.getString("user_id", "");
                            Intent intent = new Intent(activity,LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }else if(activity.getClass()==ReportActivity.class){
            edit_search.setVisibility(View.VISIBLE);
            edit_search.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edit_search.setHint("Search Name");
            title.setVisibility(View.GONE);
        }
        title.setText(Title);
        if(Title.contains(";")){
            // Text after ";" goes in parentheses in small type, and each "%" becomes three
            // non-breaking spaces: "Sims;North%Zone" shows "Sims" over "(North   Zone)".
            title.setText(Html.fromHtml(Title.split(";")[0]+"<br/><small>("+Title.split(";")[1].replaceAll("%","&nbsp;&nbsp;&nbsp;")+")</small>"));
        }
        back.setTypeface(tf_awesome);
        search.setTypeface(tf_awesome);
        back.setText(R.string.icon_back_arrow);
        search.setText(R.string.icon_search);

        // In SimsActivity the first tap opens SearchFragment and swaps the icon to the login
        // glyph; the next tap opens LoginActivity. The back-stack check keeps repeated taps from
        // stacking fragments. In SelectActivity a tap swaps the title for the search field.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.getClass()==SimsActivity.class && search.getText().toString().equalsIgnoreCase(getResources().getString(R.string.icon_search))) {
                    title.setText("Search Sim");
                    back.setVisibility(View.VISIBLE);
                    search.setText(R.string.icon_login);
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        getSupportFragmentManager().beginTransaction().add(R.id.frag_container, new SearchFragment(), "Search").addToBackStack("Search").commit();
                    }
                }else if(activity.getClass()==SimsActivity.class && search.getText().toString().equalsIgnoreCase(getResources().getString(R.string.icon_login))){
                    startActivity(new Intent(activity,LoginActivity.class));
                }else if(activity.getClass()==SelectActivity.class){
                    search.setVisibility(View.INVISIBLE);
                    edit_search.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the search icon is showing in SimsActivity, back opens the search fragment
                // through the same click path instead of leaving; in every other state it is a
                // normal back press.
                if(activity.getClass()==SimsActivity.class && search.getText().toString().equalsIgnoreCase(getResources().getString(R.string.icon_search))) {
                    search.performClick();
                }else if(activity.getClass()==SimsActivity.class && search.getText().toString().equalsIgnoreCase(getResources().getString(R.string.icon_login))){
                    onBackPressed();
                }else{
                    onBackPressed();
                }
            }
        });

        // Requires a support action bar. Every built-in element is turned off so the inflated view
        // is all that shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The custom view's parent is cast to Toolbar and its padding and content insets are
        // zeroed, so the view spans the full width.
        Toolbar parent = (Toolbar)getSupportActionBar().getCustomView().getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);
        getSupportActionBar().show();
    }

    /**
     * ["a","b"] gives "a%!@#%b" and an empty list gives "". The leading separator left by the loop
     * is cut off at the end.
     */
    public String toString(ArrayList<String> alist){
        String str="";
        if(alist.size()>0){
            for(int i=0 ; i<alist.size() ;i++){
                str+=seprator+alist.get(i);
            }
        }
        if(str.length()>seprator.length()){
            str=str.substring(seprator.length());
        }
        return str;
    }

    /**
     * Inverse of toString, but String.split drops trailing empty items: "a%!@#%" comes back as
     * ["a"]. The string is split again on every loop pass.
     */
    public ArrayList<String> toList(String alistStr){
        ArrayList<String> alist=new ArrayList<>();
        if(alistStr!=null && !alistStr.equals("")){
            for(int i=0 ; i<alistStr.split(seprator).length ;i++){
                alist.add(alistStr.split(seprator)[i]);
            }
        }
        return alist;
    }

    public static String generateByteArrayString(Bitmap bit){
        if(bit==null){
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Base64.DEFAULT inserts line
        // breaks into long output.
        bit.compress(Bitmap.CompressFormat.PNG,100,stream);
        byte[] imageBytes=stream.toByteArray();
        return Base64.encodeToString(imageBytes,Base64.DEFAULT);
    }

    /**
     * ["a","b","c"] gives "a,b,c". Items are not escaped, so a comma inside an item cannot be told
     * apart from a separator.
     */
    public static String toCommaStr(ArrayList<String> list){
        String str = "";
        for(int i=0 ; i<list.size() ;i++){
            str+=","+list.get(i);
        }
        if(str.length()>0){
            str=str.substring(1);
        }
        return str;
    }
}
