package com.galbelor.simfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginLinksTest {

    @Test
    public void termsLinkShowsItsPdfPageUnderItsTitleAndBackReturnsToLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.txt_login_terms_conditions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.txt_cust_action_title);
        assertEquals("Terms and Conditions.pdf", title.getText().toString());
        ImageView page = findImage(activity.findViewById(R.id.fl_container));
        BitmapDrawable drawn = (BitmapDrawable) page.getDrawable();
        // One US letter page rendered at twice its size in points.
        assertEquals(1224, drawn.getBitmap().getWidth());
        assertEquals(1584, drawn.getBitmap().getHeight());
        // The title is drawn in black near the page's top left, on white.
        assertEquals(Color.WHITE, drawn.getBitmap().getPixel(600, 1400));
        assertTrue(hasDarkPixel(drawn.getBitmap(), 144, 120, 500, 60));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        title = activity.getSupportActionBar().getCustomView().findViewById(R.id.txt_cust_action_title);
        assertEquals("Login", title.getText().toString());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void contactLinksStartTheEmailAndSmsIntents() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.txt_login_contact_us_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.txt_login_contact_us_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100000", sms.getDataString());
    }

    static boolean hasDarkPixel(Bitmap b, int left, int top, int width, int height) {
        for (int x = left; x < left + width; x++) {
            for (int y = top; y < top + height; y++) {
                if (Color.red(b.getPixel(x, y)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    static ImageView findImage(android.view.View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ImageView found = findImage(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
