/*
 * Shows a vendor's inventory entries in an editable list and sends them back to the server. In
 * onCreate, vender_id, executive_id and a serialized "vals" string come from the fragment
 * arguments. vals feeds an InventoryUpdateListAdapter, which is also handed this fragment. The
 * update button posts the adapter's list with status "available" under the tag "UpdateInventory".
 * onSuccess reacts only to "DeleteInventory" replies: it removes the deleted entry from the
 * activity's static numbers list and from vals, then rebuilds the list or closes the screen when
 * nothing is left.
 */
package com.galbelor.simfinder.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelor.simfinder.Activities.SelectActivity;
import com.galbelor.simfinder.Adapters.InventoryUpdateListAdapter;
import com.galbelor.simfinder.R;
import com.galbelor.simfinder.Utils.MyActivity;
import com.galbelor.simfinder.Utils.MyFragment;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInventoryFragment extends MyFragment {

 ListView list_inventory;
    TextView btn_update_inventory;
    /**
     * Replaced in onCreate by the list built from the "vals" argument; this list is passed to the
     * adapter, and onSuccess removes entries from it.
     */
    ArrayList<String> vals = new ArrayList<String>();
    String vender_id;
    String executive_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vender_id = getArguments().getString("vender_id","");
        executive_id = getArguments().getString("executive_id","");

        // When the "vals" argument is missing, the conversion starts from an empty string.
        vals = ((MyActivity)getActivity()).toList(getArguments().getString("vals",""));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_update_mobile, container, false);
       list_inventory = (ListView) rootView.findViewById(R.id.list_inventory_update);
        btn_update_inventory = (TextView) rootView.findViewById(R.id.btn_inventory_update);

        list_inventory.setAdapter(new InventoryUpdateListAdapter((SelectActivity) getActivity(),UpdateInventoryFragment.this, vals,vender_id,executive_id));

        btn_update_inventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((InventoryUpdateListAdapter)list_inventory.getAdapter()).clearErrors();
                // Errors are cleared first so that only the problems found by this ChkErrors call
                // stay visible; nothing is sent unless it returns true.
                if(((InventoryUpdateListAdapter)list_inventory.getAdapter()).ChkErrors()){
                    // Hides the soft keyboard before the request, using the clicked button's
                    // window token.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String url = "https://api.example/sim_finder/wsupdateinventory.php";
                    RequestParams params = new RequestParams();
                    params.add("vender_id",vender_id);
                    params.add("executive_id",executive_id);
                    // The adapter's current list is turned into one string by the activity's
                    // toString helper before it is added as update_list.
                    params.add("update_list",((SelectActivity)getActivity()).toString(((InventoryUpdateListAdapter)list_inventory.getAdapter()).getList()));
                    params.add("status","available");
                    ((SelectActivity)getActivity()).callWebService(((SelectActivity)getActivity()),null,params,url,"UpdateInventory");

                }

            }
        });
        return rootView;
    }

    /**
     * Each item is prefixed with a comma and the leading comma is then cut off. For example,
     * ["a","b"] gives ",a,b" and then "a,b", and an empty list returns an empty string.
     */
    public String toCommaString(ArrayList<String> mobiles) {
        String str = "";
        for(int i=0;i<mobiles.size();i++){
            str+=","+mobiles.get(i);
        }
        if(str.length()>0)
            str = str.substring(1);
        return str;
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

    @Override
    public void onSuccess(String response, String tag) {
        if(response!=null){
            // Replies with any other tag, including "UpdateInventory", are ignored here.
            if(tag.equalsIgnoreCase("DeleteInventory")){
                try {
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getString("Key").equals("1")){
                        // DATA holds the id of the deleted entry. Each stored entry keeps its id
                        // before the first ";;", so an entry "42;;..." matches a DATA of "42".
                        String data_id = jobj.getString("DATA");
                        // Only the first matching entry is removed, and the loop breaks right
                        // after the removal so it never reads the shifted indexes.
                        for (int i = 0; i <SelectActivity.numbers.size() ; i++) {
                            if(SelectActivity.numbers.get(i).toString().split(";;")[0].equals(data_id)){
                                SelectActivity.numbers.remove(i);
                                break;
                            }
                        }
                        ((SelectActivity)getActivity()).resetAdapter();
                        // The same id is then removed from this fragment's own vals, which backs
                        // the list shown here.
                        for (int i = 0; i < vals.size(); i++) {
                            if(vals.get(i).toString().split(";;")[0].equals(data_id)){
                                vals.remove(i);
                                break;
                            }
                        }

                        Toast.makeText(getActivity(),"Inventory Deleted Successfully!!",Toast.LENGTH_SHORT).show();
                        // With no entries left there is nothing to edit, so the screen closes;
                        // otherwise a fresh adapter is built so the list shows the shortened vals.
                        if(vals.size()==0){
                            getActivity().onBackPressed();
                        }
                        else{
                            list_inventory.setAdapter(new InventoryUpdateListAdapter((SelectActivity) getActivity(),UpdateInventoryFragment.this, vals,vender_id,executive_id));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
