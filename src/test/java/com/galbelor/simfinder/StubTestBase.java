package com.galbelor.simfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Spinner;

import com.galbelor.simfinder.Activities.LoginActivity;
import com.galbelor.simfinder.Activities.SelectActivity;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/**
 * Runs the app against the web service's stand-in on a free loopback port, through the
 * simfinder.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    protected WebService ws;

    @Before
    public void startWebService() throws Exception {
        ws = WebService.start(0);
        System.setProperty("simfinder.server", ws.url());
    }

    @After
    public void stopWebService() {
        System.clearProperty("simfinder.server");
        ws.stop();
    }

    /** Runs the main looper until the condition holds, as the stand-in's answers arrive. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        do {
            // A little of the app's clock passes each round, so that messages it delays run too.
            // A collection each round makes an answer that only a weak reference reaches go missing
            // every time, not now and then.
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static void type(View root, int tilId, String text) {
        ((TextInputLayout) root.findViewById(tilId)).getEditText().setText(text);
    }

    protected static CharSequence error(View root, int tilId) {
        return ((TextInputLayout) root.findViewById(tilId)).getError();
    }

    /** The activity that this one started last, built and set up; its class is checked. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Logs in through the login screen; returns the numbers screen that opens. */
    protected static SelectActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.til_login_username, username);
        type(login.getWindow().getDecorView(), R.id.til_login_password, password);
        login.findViewById(R.id.btn_login_login).performClick();
        idleUntil(login::isFinishing);
        SelectActivity select = next(login, SelectActivity.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return select;
    }

    /** Picks an entry of the numbers screen's menu, as a tap in its drop-down does. */
    protected static void pickMenu(SelectActivity select, int position) {
        Spinner menu = select.getSupportActionBar().getCustomView().findViewById(R.id.spin_cust_action_menu);
        menu.setSelection(position);
        idleUntil(() -> menu.getSelectedItemPosition() == 3 || select.isFinishing());
    }

    static Map<String, String> form(String... keysAndValues) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    /** Adds an available number to a vendor's inventory in the stand-in; returns its id. */
    protected String number(String vendor, String mobile, String provider, String type, String connection, String price)
            throws JSONException {
        return new JSONObject(ws.call("wsaddinventory.php", form("vender_id", vendor, "executive_id", "0",
                "mobiles", mobile, "service_provider", provider, "number_type", type, "connection_type", connection,
                "price", price, "talktime", "0", "data", "0", "status", "available")))
                .getJSONArray("DATA").getJSONObject(0).getString("id");
    }

    /** Registers a vendor in the stand-in, with a password; returns its id. */
    protected String vendor(String mobile, String password, String... profile) throws JSONException {
        Map<String, String> fields = form("shop_name", "Sai Mobiles", "owner_name", "Ravi Kumar",
                "address1", "12 Main Road", "country", "India", "city", "Mumbai", "area", "Andheri",
                "pin", "400053", "primary_mobile", mobile);
        fields.putAll(form(profile));
        String id = new JSONObject(ws.call("wsregisteruser.php", fields)).getString("DATA");
        ws.call("wssetpassword.php", form("user_id", id, "password", password));
        return id;
    }
}
