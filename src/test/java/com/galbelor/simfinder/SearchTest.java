package com.galbelor.simfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.SimsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends StubTestBase {

    SimsActivity sims;
    String star;

    @Before
    public void twoShops() throws Exception {
        String sai = vendor("9876543210", "Secret#123");
        number(sai, "9811111111", "AIRTEL", "VIP", "PREPAID", "500");
        number(sai, "9822222222", "JIO", "NORMAL", "POSTPAID", "300");
        String sold = number(sai, "9833333333", "AIRTEL", "VIP", "PREPAID", "700");
        ws.call("wssavestatus.php", form("data_id", sold, "vender_id", sai, "customer_name", "Asha Patel", "status", "sold"));
        star = vendor("9123456780", "Secret#123", "shop_name", "Star Telecom", "owner_name", "Meena Shah",
                "area", "Bandra", "pin", "400050");
        number(star, "9844444444", "JIO", "VIP", "PREPAID", "800");
        number(star, "8955555555", "AIRTEL", "VIP", "PREPAID", "200");
        sims = Robolectric.buildActivity(SimsActivity.class).setup().get();
    }

    /**
     * Fills the search form (a space in digits leaves its box blank), taps Search and returns the
     * numbers listed once the form closes.
     */
    List<String> search(String digits, String shopId, String provider, String type, String connection, String area, String pin) {
        if (sims.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            sims.search.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View form = sims.findViewById(R.id.frag_container);
        ViewGroup boxes = form.findViewById(R.id.ll_sim_mobile_no);
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(digits.substring(i, i + 1).trim());
        }
        type(form, R.id.til_sim_shop_id, shopId);
        type(form, R.id.til_sim_provider, provider);
        type(form, R.id.til_sim_num_type, type);
        type(form, R.id.til_sim_connection_type, connection);
        type(form, R.id.til_sim_area, area);
        type(form, R.id.til_sim_pincode, pin);
        form.findViewById(R.id.btn_sim_search).performClick();
        idleUntil(() -> sims.getSupportFragmentManager().getBackStackEntryCount() == 0);
        List<String> found = new ArrayList<>();
        if (sims.list_stores.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < sims.list_stores.getAdapter().getCount(); i++) {
                found.add(((String) sims.list_stores.getAdapter().getItem(i)).split(";;")[1]);
            }
        }
        return found;
    }

    View row(int position) {
        ListView list = sims.list_stores;
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void findAStoreOpenItAndCallIt() {
        assertEquals(List.of("9811111111", "9822222222", "9844444444"), search("98        ", "", "ALL", "ALL", "ALL", "", ""));
        assertEquals("Select Store", sims.title.getText().toString());
        assertEquals("9844444444\nJIO | VIP | PREPAID\nPrice:\u00a0800\u20b9",
                ((TextView) row(2).findViewById(R.id.txt_mobile_number)).getText().toString());
        assertEquals(View.GONE, row(2).findViewById(R.id.txt_shop_details).getVisibility());

        sims.list_stores.performItemClick(row(2), 2, 2);
        TextView shop = row(2).findViewById(R.id.txt_shop_details);
        assertEquals(View.VISIBLE, shop.getVisibility());
        assertTrue(shop.getText().toString().contains("Shop Name:  Star Telecom"));
        assertTrue(((TextView) row(2).findViewById(R.id.txt_address_details)).getText().toString().contains("Bandra,400050"));
        sims.list_stores.performItemClick(row(2), 2, 2);
        assertEquals(View.GONE, row(2).findViewById(R.id.txt_shop_details).getVisibility());

        row(2).findViewById(R.id.txt_call).performClick();
        Intent dial = shadowOf(sims).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9123456780", dial.getDataString());
    }

    @Test
    public void withoutAProviderNothingIsSent() {
        sims.search.performClick();
        View form = sims.findViewById(R.id.frag_container);
        type(form, R.id.til_sim_num_type, "ALL");
        type(form, R.id.til_sim_connection_type, "ALL");
        form.findViewById(R.id.btn_sim_search).performClick();
        assertEquals("Service Provider is mandatory", error(form, R.id.til_sim_provider).toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, sims.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theDigitPatternAndEachFilterNarrowTheStores() {
        // "_" for each blank box: any digit there.
        assertEquals(List.of("9822222222"), search("9 2       ", "", "ALL", "ALL", "ALL", "", ""));
        assertEquals(List.of("8955555555"), search("     5    ", "", "ALL", "ALL", "ALL", "", ""));
        assertEquals(List.of("9844444444", "8955555555"), search("", star, "ALL", "ALL", "ALL", "", ""));
        assertEquals(List.of("9822222222", "9844444444"), search("", "", "JIO", "ALL", "ALL", "", ""));
        assertEquals(List.of("9822222222"), search("", "", "ALL", "NORMAL", "ALL", "", ""));
        assertEquals(List.of("9822222222"), search("", "", "ALL", "ALL", "POSTPAID", "", ""));
        assertEquals(List.of("9844444444", "8955555555"), search("", "", "ALL", "ALL", "ALL", "BANDRA", ""));
        assertEquals(List.of("9811111111", "9822222222"), search("", "", "ALL", "ALL", "ALL", "", "400053"));
    }

    @Test
    public void aSearchThatMatchesNothingShowsTheEmptyText() {
        assertEquals(List.of(), search("7         ", "", "ALL", "ALL", "ALL", "", ""));
        assertEquals(View.VISIBLE, sims.findViewById(R.id.txt_sim_store_list_empty).getVisibility());
    }
}
