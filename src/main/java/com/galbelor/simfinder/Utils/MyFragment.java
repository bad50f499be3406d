/*
 * Base fragment that MyActivity.callWebService calls back instead of the activity when passed as
 * its fragment; subclasses override onSuccess, and onFailure toasts by status code.
 */
package com.galbelor.simfinder.Utils;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class MyFragment extends Fragment {

    public void onSuccess(String response,String tag){

    }

    /**
     * getActivity() supplies the toast context, so the fragment must still be attached when the
     * answer arrives.
     */
    public void onFailure(int statusCode){
        if(statusCode==404){
            Toast.makeText(getActivity(), "Requested resource not found", Toast.LENGTH_LONG).show();
        }else if(statusCode==500){
            Toast.makeText(getActivity(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getActivity(), "Unknown error!! null returned", Toast.LENGTH_LONG).show();
        }
    }
}
