package com.galbelor.simfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galbelor.simfinder.Activities.SimsActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends StubTestBase {

    /** Waits for the version check, which runs on the serial executor, and for its answer. */
    static void versionChecked() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void launcherOpensTheSearchFormAndTheSameVersionAsksNothing() throws Exception {
        SimsActivity activity = Robolectric.buildActivity(SimsActivity.class).setup().get();
        versionChecked();
        assertEquals("Search Sim", activity.title.getText().toString());
        assertEquals(activity.getString(R.string.icon_login), activity.search.getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Search"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws Exception {
        ws.latestVersion = "1.1";
        SimsActivity activity = Robolectric.buildActivity(SimsActivity.class).setup().get();
        versionChecked();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Available", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.galbelor.simfinder", market.getDataString());
    }

    @Test
    public void withoutANetworkTheDialogAsksForOneAndExitCloses() {
        ActivityController<SimsActivity> controller = Robolectric.buildActivity(SimsActivity.class);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SimsActivity activity = controller.setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This App Requires Internet Connection", title(dialog));
        // Done checks again: still offline, so a new dialog takes its place.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
