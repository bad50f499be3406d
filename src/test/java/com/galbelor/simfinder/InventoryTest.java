/*
 * Robolectric tests for the vendor's number list on SelectActivity: filtering, the add, update and
 * customer forms, selling and deleting, and the report screen. Each test starts with one vendor
 * created in @Before, seeds numbers and sales straight into ws, logs in, and then works only
 * through views. Forms are pushed onto SelectActivity's back stack, so a back-stack count of 1
 * means a form is open and 0 means the list is back, and waitForList relies on this. Results are
 * checked both in what the list shows and in what ws returns for the vendor.
 */
package com.galbelor.simfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.ReportActivity;
import com.galbelor.simfinder.Activities.SelectActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InventoryTest extends StubTestBase {

    String vendor;

    @Before
    public void aVendor() throws Exception {
        // Runs before each test, so every test starts with exactly this one vendor and no numbers.
        vendor = vendor("9876543210", "Secret#123");
    }

    /** Adds a number to the vendor's inventory in the stand-in; returns its id. */
    String number(String mobile, String provider, String price) throws Exception {
        // Every number seeded this way is of type VIP and connection PREPAID, so only the mobile,
        // provider and price vary.
        return number(vendor, mobile, provider, "VIP", "PREPAID", price);
    }

    /**
     * Marks a number as sold directly in ws, with executive_id "0", the vendor's own value.
     */
    void sell(String id, String customer) {
        ws.call("wssavestatus.php", form("data_id", id, "vender_id", vendor, "executive_id", "0", "customer_name", customer,
                "submitted_doc", "Aadhaar", "submitted_doc_no", "1234", "data", "0", "talktime", "0", "status", "sold"));
    }

    /** The vendor's numbers as the stand-in holds them. */
    JSONArray held() throws Exception {
        // Fetches the vendor's full list of numbers, both available and sold.
        return new JSONObject(ws.call("wsnumberslist.php", form("vender_id", vendor))).getJSONArray("DATA");
    }

    /**
     * Linear search by mobile_no; returns null when the number is absent, which the delete tests
     * rely on.
     */
    static JSONObject held(JSONArray rows, String mobile) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("mobile_no").equals(mobile)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** What the list shows, a row a line. */
    static List<String> shown(ListView list) {
        // A hidden list yields an empty result, which is how an empty tab shows up here.
        List<String> rows = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                String text = ((TextView) row.findViewById(R.id.txt_vendor_mobile_number)).getText().toString();
                TextView customer = row.findViewById(R.id.txt_vendor_customer_details);
                // The customer line is added only when its view is visible, so available rows end
                // after the price and sold rows add the customer and status.
                rows.add(text + (customer.getVisibility() == View.VISIBLE ? "\n" + customer.getText() : ""));
            }
        }
        return rows;
    }

    static ListView list(SelectActivity select) {
        return select.findViewById(R.id.list_vendor_numbers);
    }

    static void tab(SelectActivity select, int tab) {
        ((ViewGroup) select.findViewById(R.id.ll_tabs)).getChildAt(tab).performClick();
    }

    /** Taps a row of the list and picks an action from the dialog that the Inventory tab opens. */
    static void tapAndChoose(SelectActivity select, int row, int action) {
        ListView list = list(select);
        // A click calls the list's item-click handler without going through touch events.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // A negative action means that tapping opens the form directly with no choice dialog, as
        // the sold tab does.
        if (action >= 0) {
            // Item 0 of the dialog opens the update form and item 1 the customer form.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
        }
        // Waits for the form fragment to be pushed onto the back stack.
        idleUntil(() -> select.getSupportFragmentManager().getBackStackEntryCount() == 1);
    }

    /** Long-presses the rows, then taps the action mode's item (Update or Delete). */
    static void longPressAndAct(SelectActivity select, int... rows) {
        for (int row : rows) {
            // Checking a row starts the list's action mode, whose menu item is then found below.
            list(select).setItemChecked(row, true);
        }
        // The action-mode item appears only after layout, so this waits for it to be shown.
        idleUntil(() -> find(select.getWindow().getDecorView(), ActionMenuItemView.class) != null);
        // find returns the first shown item in depth-first order, so this clicks the first
        // action-mode item.
        find(select.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, parent before children; a view counts only if it and all its ancestors are
        // shown.
        if (type.isInstance(v) && v.isShown()) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View fragment(SelectActivity select) {
        return select.findViewById(R.id.frag_container);
    }

    static void waitForList(SelectActivity select) {
        // The list is back once the form's back-stack entry has been popped.
        idleUntil(() -> select.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void theListFiltersByTabProviderAndNumber() throws Exception {
        number("9811111111", "AIRTEL", "500");
        number("9822222222", "JIO", "300");
        sell(number("9833333333", "AIRTEL", "700"), "Asha Patel");
        // The sold number stays off the inventory tab, so only the two available ones are listed.
        SelectActivity select = logIn("9876543210", "Secret#123");
        assertEquals(List.of("9811111111\nAIRTEL | VIP | PREPAID\nPrice:\u00a0500\u20b9", "9822222222\nJIO | VIP | PREPAID\nPrice:\u00a0300\u20b9"),
                shown(list(select)));

        Spinner provider = select.findViewById(R.id.spin_vendor_number_service_provider);
        // Position 4 of the provider spinner keeps only the second seeded number's provider;
        // position 0 lifts the filter again.
        provider.setSelection(4);
        idleUntil(() -> shown(list(select)).size() == 1);
        assertTrue(shown(list(select)).get(0).startsWith("9822222222"));
        provider.setSelection(0);
        idleUntil(() -> shown(list(select)).size() == 2);

        TextView search = select.getSupportActionBar().getCustomView().findViewById(R.id.edit_cust_action_search);
        // The search box sits in the action bar's custom view; "981" matches only the first
        // number.
        search.setText("981");
        assertEquals(1, shown(list(select)).size());
        search.setText("7");
        // With no match, the list is hidden and the empty text is shown in its place.
        assertEquals(View.VISIBLE, select.findViewById(R.id.txt_vendor_number_list_empty).getVisibility());
        assertEquals(List.of(), shown(list(select)));
        search.setText("");

        tab(select, 1);
        // The sold tab lists only the sold number and adds its customer and status lines.
        assertEquals(List.of("9833333333\nAIRTEL | VIP | PREPAID\nPrice:\u00a0700\u20b9\nCustomer: Asha Patel\nStatus: SOLD"), shown(list(select)));
    }

    @Test
    public void theBarsSearchBoxStillFiltersAfterAFormCloses() throws Exception {
        number("9450011111", "AIRTEL", "500");
        number("8450022222", "JIO", "300");
        SelectActivity select = logIn("9876543210", "Secret#123");
        ((TextView) select.getSupportActionBar().getCustomView().findViewById(R.id.edit_cust_action_search)).setText("945");
        assertEquals(1, shown(list(select)).size());
        addForm(select, "AIRTEL", "VIP", "PREPAID");
        // The bar's back text closes the add form without saving anything.
        select.getSupportActionBar().getCustomView().findViewById(R.id.txt_cust_action_back).performClick();
        waitForList(select);

        // Looked up again, because the bar's custom view found before the form was opened may no
        // longer be the one in use.
        TextView search = select.getSupportActionBar().getCustomView().findViewById(R.id.edit_cust_action_search);
        // Both numbers show again, so the earlier "945" filter no longer applies after coming
        // back.
        assertEquals(2, shown(list(select)).size());
        search.setText("8450");
        assertEquals(List.of("8450022222\nJIO | VIP | PREPAID\nPrice:\u00a0300\u20b9"), shown(list(select)));
    }

    /** Opens the add form with the + icon and fills its choices and its first mobile rows. */
    static ViewGroup addForm(SelectActivity select, String provider, String type, String connection, String... mobiles) {
        // The form opens through a fragment transaction, which the looper idle lets finish before
        // fields are looked up.
        select.findViewById(R.id.txt_vendor_number_add_inventory).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup rows = select.findViewById(R.id.ll_inventory_mobile_numbers);
        for (int i = 0; i < mobiles.length; i++) {
            // Mobile rows are typed by index, so the form must already hold at least as many rows
            // as there are mobiles passed in.
            type(rows.getChildAt(i), R.id.til_inventory_add_mobile_number, mobiles[i]);
        }
        // The three choices are typed into fields of the fragment, while the mobiles go into the
        // repeated rows.
        type(fragment(select), R.id.til_inventory_provider, provider);
        type(fragment(select), R.id.til_inventory_num_type, type);
        type(fragment(select), R.id.til_inventory_connection_type, connection);
        return rows;
    }

    @Test
    public void addTwoNumbersToTheInventory() throws Exception {
        SelectActivity select = logIn("9876543210", "Secret#123");
        addForm(select, "AIRTEL", "FANCY", "POSTPAID", "9811111111", "8822222222");
        // A single price field applies to every mobile row in the form.
        type(fragment(select), R.id.til_inventory_price, "250");
        select.findViewById(R.id.btn_inventory_add).performClick();
        waitForList(select);

        assertEquals(List.of("9811111111\nAIRTEL | FANCY | POSTPAID\nPrice:\u00a0250\u20b9", "8822222222\nAIRTEL | FANCY | POSTPAID\nPrice:\u00a0250\u20b9"),
                shown(list(select)));
        assertEquals(2, held().length());
        // Newly added numbers are stored with status "available".
        assertEquals("available", held(held(), "8822222222").getString("status"));
    }

    @Test
    public void anInvalidNumberIsRefusedAndAPriceOfZeroIsFree() throws Exception {
        SelectActivity select = logIn("9876543210", "Secret#123");
        ViewGroup rows = addForm(select, "JIO", "VIP", "PREPAID", "6811111111");
        select.findViewById(R.id.btn_inventory_add).performClick();
        // A refused form makes no request, so idling is enough and no back-stack wait is needed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Invalid Mobile Number", error(rows.getChildAt(0), R.id.til_inventory_add_mobile_number).toString());
        assertEquals(0, held().length());

        type(rows.getChildAt(0), R.id.til_inventory_add_mobile_number, "7811111111");
        select.findViewById(R.id.btn_inventory_add).performClick();
        waitForList(select);
        // No price was typed, and the stored number comes back priced "0" with number_type "FREE",
        // though VIP was chosen in the form.
        assertEquals("FREE", held(held(), "7811111111").getString("number_type"));
        assertEquals("0", held(held(), "7811111111").getString("price"));
    }

    /** The rows of the update list, as UpdateInventoryFragment shows them. */
    static List<View> updateRows(SelectActivity select) {
        // Only the rows that are laid out right now count as children, which can be fewer than the
        // adapter's count.
        ListView rows = select.findViewById(R.id.list_inventory_update);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            views.add(rows.getChildAt(i));
        }
        return views;
    }

    @Test
    public void updateOneNumberThenSeveral() throws Exception {
        number("9811111111", "AIRTEL", "500");
        number("9822222222", "JIO", "300");
        SelectActivity select = logIn("9876543210", "Secret#123");
        tapAndChoose(select, 0, 0);
        // Choosing update on one row opens the list with only that number.
        assertEquals(1, updateRows(select).size());
        type(updateRows(select).get(0), R.id.til_inventory_update_price, "450");
        select.findViewById(R.id.btn_inventory_update).performClick();
        waitForList(select);
        assertTrue(shown(list(select)).get(0).endsWith("Price:\u00a0450\u20b9"));
        assertEquals("450", held(held(), "9811111111").getString("price"));

        // Selecting two rows and acting on them opens the update list with both numbers.
        longPressAndAct(select, 0, 1);
        ListView updates = select.findViewById(R.id.list_inventory_update);
        // The adapter count is used here because one of the two rows is off screen and is not a
        // child view.
        assertEquals(2, updates.getAdapter().getCount());
        // Only the first of the two tall rows fits on the screen: the last one checked. A scroll
        // down and back binds it again, and the edit goes to the row bound last.
        updates.setSelection(1);
        idleUntil(() -> updates.getFirstVisiblePosition() == 1);
        updates.setSelection(0);
        idleUntil(() -> updates.getFirstVisiblePosition() == 0);
        type(updateRows(select).get(0), R.id.til_inventory_update_price, "99");
        select.findViewById(R.id.btn_inventory_update).performClick();
        waitForList(select);
        // The first number keeps its earlier price; the 99 went only to the second.
        assertTrue(shown(list(select)).get(0).endsWith("Price:\u00a0450\u20b9"));
        assertTrue(shown(list(select)).get(1).endsWith("Price:\u00a099\u20b9"));
        assertEquals("450", held(held(), "9811111111").getString("price"));
        assertEquals("99", held(held(), "9822222222").getString("price"));
    }

    @Test
    public void anUpdatedRowMustKeepAValidNumber() throws Exception {
        number("9811111111", "AIRTEL", "500");
        SelectActivity select = logIn("9876543210", "Secret#123");
        tapAndChoose(select, 0, 0);
        type(updateRows(select).get(0), R.id.til_inventory_update_mobile_number, "12345");
        select.findViewById(R.id.btn_inventory_update).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Invalid Mobile Number", error(updateRows(select).get(0), R.id.til_inventory_update_mobile_number).toString());
        // A refused update leaves the stored mobile unchanged.
        assertEquals("9811111111", held().getJSONObject(0).getString("mobile_no"));
    }

    @Test
    public void deleteANumberFromTheUpdateList() throws Exception {
        number("9811111111", "AIRTEL", "500");
        number("9822222222", "JIO", "300");
        SelectActivity select = logIn("9876543210", "Secret#123");
        // Row 1 is the second number, so the update list holds only that one.
        tapAndChoose(select, 1, 0);
        updateRows(select).get(0).findViewById(R.id.txt_inventory_update_mobile_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForList(select);
        assertEquals("Inventory Deleted Successfully!!", ShadowToast.getTextOfLatestToast());
        // The numbers screen comes back with its own bar: the menu in place of a title.
        assertEquals(View.VISIBLE, select.getSupportActionBar().getCustomView().findViewById(R.id.spin_cust_action_menu).getVisibility());
        // Only the second number was removed; the first is still stored and listed.
        assertEquals(1, held().length());
        assertNull(held(held(), "9822222222"));
        assertEquals(1, shown(list(select)).size());
        assertTrue(shown(list(select)).get(0).startsWith("9811111111"));
    }

    @Test
    public void anExecutiveGetsNoDeleteIcon() throws Exception {
        number("9811111111", "AIRTEL", "500");
        ws.addExecutive(vendor, "8765432109", "Exec#1234");
        // The executive belongs to the vendor, so the vendor's number is listed for them too.
        SelectActivity select = logIn("8765432109", "Exec#1234");
        assertEquals(1, shown(list(select)).size());
        tapAndChoose(select, 0, 0);
        // The executive sees the same update row, but its delete icon is hidden.
        assertEquals(View.GONE, updateRows(select).get(0).findViewById(R.id.txt_inventory_update_mobile_delete).getVisibility());
    }

    @Test
    public void sellANumberThenUpdateTheCustomer() throws Exception {
        number("9811111111", "AIRTEL", "500");
        SelectActivity select = logIn("9876543210", "Secret#123");
        // Action 1 opens the customer form for the tapped number.
        tapAndChoose(select, 0, 1);
        type(fragment(select), R.id.til_add_customer_name, "Asha Patel");
        type(fragment(select), R.id.til_add_customer_submitted_doc, "Aadhaar");
        type(fragment(select), R.id.til_add_customer_submitted_doc_no, "AB1234");
        select.findViewById(R.id.btn_add_customer).performClick();
        waitForList(select);
        assertEquals("Customer Details Added Successfully!!!", ShadowToast.getTextOfLatestToast());
        // Once sold, the only number leaves the inventory tab, leaving it empty.
        assertEquals(List.of(), shown(list(select)));
        tab(select, 1);
        assertTrue(shown(list(select)).get(0).endsWith("Customer: Asha Patel\nStatus: SOLD"));
        assertEquals("sold", held().getJSONObject(0).getString("status"));
        // The document number typed as "AB1234" is stored lower-cased.
        assertEquals("ab1234", held().getJSONObject(0).getString("doc_number"));

        // On the sold tab a tap opens the customer form straight away, filled with the saved
        // details.
        tapAndChoose(select, 0, -1);
        type(fragment(select), R.id.til_add_customer_name, "Asha R Patel");
        select.findViewById(R.id.btn_add_customer).performClick();
        waitForList(select);
        // The same form reports an update rather than an add when the number already has a
        // customer.
        assertEquals("Customer Details Updated Successfully!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(list(select)).get(0).endsWith("Customer: Asha R Patel\nStatus: SOLD"));
        assertEquals("Asha R Patel", held().getJSONObject(0).getString("customer_name"));
    }

    /** Two numbers sold, to Asha Patel (AIRTEL) and Ravi Shah (JIO), and one available; logs in. */
    SelectActivity twoSoldOneAvailable() throws Exception {
        // sell takes the id that number returns, so each number is created and then sold.
        sell(number("9811111111", "AIRTEL", "500"), "Asha Patel");
        sell(number("9822222222", "JIO", "300"), "Ravi Shah");
        number("9833333333", "JIO", "300");
        return logIn("9876543210", "Secret#123");
    }

    @Test
    public void deleteCustomersPutsTheirNumbersBackInTheInventory() throws Exception {
        SelectActivity select = twoSoldOneAvailable();
        tab(select, 1);
        assertEquals(2, shown(list(select)).size());
        longPressAndAct(select, 0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shown(list(select)).isEmpty());
        assertEquals("Customer Details Deleted Successfully!!!", ShadowToast.getTextOfLatestToast());
        tab(select, 0);
        // Both numbers are back on the inventory tab next to the one that was never sold, three in
        // all.
        assertEquals(3, shown(list(select)).size());
        assertEquals("available", held(held(), "9811111111").getString("status"));
        // The customer name is cleared to null, not to an empty string.
        assertTrue(held(held(), "9822222222").isNull("customer_name"));
    }

    @Test
    public void theReportListsSoldNumbersByProviderAndCustomerName() throws Exception {
        SelectActivity select = twoSoldOneAvailable();
        // Menu item 1 opens the report screen.
        pickMenu(select, 1);
        ReportActivity report = next(select, ReportActivity.class);
        ListView numbers = report.findViewById(R.id.list_vendor_report_numbers);
        // The report lists only the two sold numbers, and it loads asynchronously.
        idleUntil(() -> numbers.getAdapter().getCount() == 2);

        Spinner provider = report.findViewById(R.id.spin_vendor_report_provider);
        provider.setSelection(4);
        idleUntil(() -> numbers.getAdapter().getCount() == 1);
        // Report items are strings joined by ";;", and their second field is the mobile number.
        assertEquals("9822222222", ((String) numbers.getAdapter().getItem(0)).split(";;")[1]);
        provider.setSelection(0);
        idleUntil(() -> numbers.getAdapter().getCount() == 2);

        TextView search = report.getSupportActionBar().getCustomView().findViewById(R.id.edit_cust_action_search);
        // An upper-case search still finds the customer whose name is written in mixed case.
        search.setText("ASHA");
        assertEquals(1, numbers.getAdapter().getCount());
        View row = numbers.getAdapter().getView(0, null, numbers);
        assertEquals("Customer: Asha Patel\nStatus: SOLD", ((TextView) row.findViewById(R.id.txt_vendor_customer_details)).getText().toString());
        search.setText("nobody");
        // A search with no match shows the report's empty text.
        assertEquals(View.VISIBLE, report.findViewById(R.id.txt_vendor_report_list_empty).getVisibility());
    }
}
