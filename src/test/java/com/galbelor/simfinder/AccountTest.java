/*
 * Robolectric tests that drive the account screens through their views and then check the results
 * in the web-service fake, ws, and in the "SimFinder" shared preferences. registerForm, submitOtp
 * and setPassword are chained in that order to walk registration or a password reset, because each
 * step waits for the screen the one before it opened. Tests seed users with vendor and
 * ws.addExecutive and sign in with logIn, all from StubTestBase. They follow registration, login
 * errors, the forgot-password path, password rules, profile edits and logout for both user roles.
 */
package com.galbelor.simfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.galbelor.simfinder.Activities.LoginActivity;
import com.galbelor.simfinder.Activities.ProfileActivity;
import com.galbelor.simfinder.Activities.RegisterActivity;
import com.galbelor.simfinder.Activities.SelectActivity;
import com.galbelor.simfinder.Activities.SimsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StubTestBase {

    /**
     * Waits until the newest dialog is the one holding the OTP field, because it appears only
     * after the registration or reset request comes back.
     */
    static AlertDialog otpDialog() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edit_otp_dialog) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * This is the same preferences file the assertions read user_id, user_role and the profile
     * fields from.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SimFinder", Context.MODE_PRIVATE);
    }

    /**
     * Goes to the register screen through the login screen's button and fills in every required
     * field. Only the mobile number changes from call to call. It returns right after the submit
     * click without waiting, so callers wait for whatever result they expect: a field error, the
     * OTP dialog or nothing.
     */
    static RegisterActivity registerForm(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        View form = register.findViewById(R.id.ll_register);
        type(form, R.id.til_register_shop_name, "Sai Mobiles");
        type(form, R.id.til_register_owner_name, "Ravi Kumar");
        type(form, R.id.til_register_address1, "12 Main Road");
        type(form, R.id.til_register_country, "India");
        type(form, R.id.til_register_city, "Mumbai");
        type(form, R.id.til_register_area, "Andheri");
        type(form, R.id.til_register_pin, "400053");
        type(form, R.id.til_register_mobile1, mobile);
        type(form, R.id.til_register_email1, "ravi@shop.example");
        register.findViewById(R.id.btn_register_register).performClick();
        return register;
    }

    /** Types the OTP into its dialog and submits it. */
    static void submitOtp(AlertDialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.edit_otp_dialog)).setText(otp);
        // Submitting sends the typed OTP; a match moves on to SetPasswordFragment, and a mismatch
        // keeps the dialog open.
        dialog.findViewById(R.id.btn_otp_dialog_submit).performClick();
    }

    /** Types the new password twice on SetPasswordFragment and sets it. */
    static void setPassword(Activity screen, String password, String confirm) {
        // The fragment is added only after the OTP check, so this waits until its field is in the
        // view tree.
        idleUntil(() -> screen.findViewById(R.id.til_set_password_new) != null);
        // Fields are looked up inside fl_container so that IDs reused elsewhere on the screen
        // cannot be typed into by mistake.
        View fragment = screen.findViewById(R.id.fl_container);
        type(fragment, R.id.til_set_password_new, password);
        type(fragment, R.id.til_set_pass_confirm, confirm);
        fragment.findViewById(R.id.btn_set_password).performClick();
    }

    /**
     * Reads one field from the first row of the DATA array in a login reply.
     */
    static String login(JSONObject answer, String field) throws Exception {
        return answer.getJSONArray("DATA").getJSONObject(0).getString(field);
    }

    @Test
    public void registerAVendorWithOtpAndPassword() throws Exception {
        // The whole flow runs on the same RegisterActivity: form, then OTP dialog, then the
        // password fragment shown inside it.
        RegisterActivity register = registerForm("9876543210");
        submitOtp(otpDialog(), ws.lastOtp);
        setPassword(register, "Secret#123", "Secret#123");
        idleUntil(() -> "Password Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the password is set, the register screen closes itself.
        assertTrue(register.isFinishing());

        // Logs in directly against ws to show that the account holds the form's values and the
        // vendor role.
        JSONObject user = new JSONObject(ws.call("wsloginuser.php", form("username", "9876543210", "password", "Secret#123")));
        assertEquals("Sai Mobiles", login(user, "shop_name"));
        assertEquals("ravi@shop.example", login(user, "primary_email"));
        assertEquals("vendor", login(user, "user_role"));
    }

    @Test
    public void registrationRefusesAnInvalidMobileATakenMobileAndAWrongOtp() throws Exception {
        // A five-digit mobile fails on the device, so no OTP dialog is opened and no request needs
        // to be waited for.
        RegisterActivity register = registerForm("12345");
        assertEquals("Invalid Primary Mobile\u00a0", error(register.findViewById(R.id.ll_register), R.id.til_register_mobile1).toString());
        assertNull(ShadowDialog.getLatestDialog());

        vendor("9876543210", "Secret#123");
        register = registerForm("9876543210");
        // Copied to a variable that is never reassigned, so the lambda below can capture it.
        RegisterActivity taken = register;
        // The "already exists" error comes from the server, so the test waits until it shows on
        // the field.
        idleUntil(() -> error(taken.findViewById(R.id.ll_register), R.id.til_register_mobile1) != null);
        assertEquals("Primary Mobile\u00a0* Already Exist", error(register.findViewById(R.id.ll_register), R.id.til_register_mobile1).toString());

        // A mobile not in use gets as far as the OTP dialog, which then receives a wrong code.
        registerForm("9123456789");
        AlertDialog dialog = otpDialog();
        submitOtp(dialog, "0000");
        assertEquals("Invalid OTP", ((EditText) dialog.findViewById(R.id.edit_otp_dialog)).getError().toString());
        // A wrong OTP marks the field with an error and leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        // A second vendor takes the form's email under a different mobile, so only the email check
        // can fail for the next attempt.
        vendor("9876500000", "Secret#123", "primary_email", "ravi@shop.example");
        RegisterActivity takenEmail = registerForm("9123456789");
        idleUntil(() -> error(takenEmail.findViewById(R.id.ll_register), R.id.til_register_email1) != null);
        assertEquals("Primary Email Already Exist", error(takenEmail.findViewById(R.id.ll_register), R.id.til_register_email1).toString());
    }

    @Test
    public void logInStoresTheProfileAndTheNextStartOpensTheNumbers() throws Exception {
        // The id that vendor returns is what the app must store as user_id after logging in.
        String id = vendor("9876543210", "Secret#123", "primary_email", "ravi@shop.example");
        SelectActivity select = logIn("9876543210", "Secret#123");
        assertEquals(id, prefs().getString("user_id", ""));
        assertEquals("vendor", prefs().getString("user_role", ""));
        // A vendor is stored with an executive_id of "0".
        assertEquals("0", prefs().getString("executive_id", ""));
        assertEquals("Sai Mobiles", prefs().getString("shop_name", ""));
        assertEquals("ravi@shop.example", prefs().getString("primary_email", ""));
        // This vendor has no numbers yet, so the empty-list text is visible.
        assertEquals(View.VISIBLE, select.findViewById(R.id.txt_vendor_number_list_empty).getVisibility());

        // Once user_id is stored, opening SimsActivity goes straight on to SelectActivity without
        // a login.
        SimsActivity start = Robolectric.buildActivity(SimsActivity.class).setup().get();
        next(start, SelectActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheErrorOnBothFields() throws Exception {
        vendor("9876543210", "Secret#123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        type(screen, R.id.til_login_username, "9876543210");
        type(screen, R.id.til_login_password, "Wrong#123");
        login.findViewById(R.id.btn_login_login).performClick();
        // Waits for the password field's error, since both errors arrive in the same server reply.
        idleUntil(() -> error(screen, R.id.til_login_password) != null);
        assertEquals("Username OR Password is Invalid", error(screen, R.id.til_login_username).toString());
        assertEquals("Username OR Password is Invalid", error(screen, R.id.til_login_password).toString());
        // A failed login keeps the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOneThroughTheOtp() throws Exception {
        vendor("9876543210", "Secret#123", "primary_email", "ravi@shop.example");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The username is the email written with different letter case, and it still finds the
        // account for the reset.
        type(login.getWindow().getDecorView(), R.id.til_login_username, "Ravi@Shop.example");
        login.findViewById(R.id.txt_login_forgot_pass).performClick();
        submitOtp(otpDialog(), ws.lastOtp);
        // The password fragment is hosted in LoginActivity for a reset, not in RegisterActivity.
        setPassword(login, "Fresh#456", "Fresh#456");
        idleUntil(() -> "Password Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Logging in with the new password proves that the reset was stored.
        logIn("9876543210", "Fresh#456");
    }

    @Test
    public void aNewPasswordMustBeStrongAndConfirmed() throws Exception {
        vendor("9876543210", "Secret#123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.til_login_username, "9876543210");
        login.findViewById(R.id.txt_login_forgot_pass).performClick();
        submitOtp(otpDialog(), ws.lastOtp);
        View fragment = login.findViewById(R.id.fl_container);

        // Each setPassword call waits for the fragment, which is still shown because every try
        // below is refused on the device.
        setPassword(login, "Ab1!", "Ab1!");
        assertEquals("New Password must contain at least 1 Uppercase Letter, 1 Lowercase Letter, 1 Numeric Digit and 1 Special Symbol",
                error(fragment, R.id.til_set_password_new).toString());
        // All lower case with no capital letter fails the character-class rule.
        setPassword(login, "secret#123", "secret#123");
        assertTrue(error(fragment, R.id.til_set_password_new).toString().startsWith("New Password must contain"));
        // Three characters fail the length rule, which reports a message of its own.
        setPassword(login, "Abc", "Abc");
        assertEquals("New Password must be at least 4 characters long", error(fragment, R.id.til_set_password_new).toString());
        // Strong passwords that differ in the last character fail only the match check, and the
        // error goes on the confirm field.
        setPassword(login, "Secret#456", "Secret#457");
        assertEquals("New Password and Confirm Password do not match", error(fragment, R.id.til_set_pass_confirm).toString());
        // Drains the main looper so that any request a refused try might have queued has run
        // before the server is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Nothing was sent: the old password still logs in.
        assertEquals("1", new JSONObject(ws.call("wsloginuser.php", form("username", "9876543210", "password", "Secret#123"))).getString("Key"));
    }

    @Test
    public void updateTheProfileFromTheMenu() throws Exception {
        vendor("9876543210", "Secret#123");
        SelectActivity select = logIn("9876543210", "Secret#123");
        // Menu item 0 opens the profile screen.
        pickMenu(select, 0);
        ProfileActivity profile = next(select, ProfileActivity.class);
        View form = profile.findViewById(R.id.ll_profile);
        // The form starts out filled with the stored shop name.
        assertEquals("Sai Mobiles", ((android.support.design.widget.TextInputLayout) form.findViewById(R.id.til_profile_shop_name)).getEditText().getText().toString());
        type(form, R.id.til_profile_shop_name, "Sai Telecom");
        type(form, R.id.til_profile_city, "Pune");
        type(form, R.id.til_profile_mobile2, "8123456789");
        profile.findViewById(R.id.btn_profile_update).performClick();
        // The profile screen closes after a successful save.
        idleUntil(profile::isFinishing);
        assertEquals("Profile Updated Successfully!!", ShadowToast.getTextOfLatestToast());
        // The new values are written to the preferences as well as sent to the server.
        assertEquals("Sai Telecom", prefs().getString("shop_name", ""));
        assertEquals("Pune", prefs().getString("city", ""));
        JSONObject user = new JSONObject(ws.call("wsloginuser.php", form("username", "9876543210", "password", "Secret#123")));
        assertEquals("Sai Telecom", login(user, "shop_name"));
        assertEquals("Pune", login(user, "city"));
        assertEquals("8123456789", login(user, "secondary_mobile"));
    }

    @Test
    public void logOutFromTheMenuForAVendorAndAnyChoiceForAnExecutive() throws Exception {
        String vendor = vendor("9876543210", "Secret#123");
        SelectActivity select = logIn("9876543210", "Secret#123");
        // For a vendor, menu item 2 logs out.
        pickMenu(select, 2);
        // The "-" default tells a key that was removed apart from one set to ""; logout leaves
        // user_id set to the empty string.
        assertEquals("", prefs().getString("user_id", "-"));
        next(select, LoginActivity.class);

        ws.addExecutive(vendor, "8765432109", "Exec#1234");
        // For an executive, each of the three menu positions 0 to 2 logs out, so the test logs in
        // again before each choice.
        for (int choice = 0; choice < 3; choice++) {
            select = logIn("8765432109", "Exec#1234");
            assertEquals("executive", prefs().getString("user_role", ""));
            pickMenu(select, choice);
            assertEquals("", prefs().getString("user_id", "-"));
            next(select, LoginActivity.class);
        }
    }
}
