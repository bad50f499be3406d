/*
 * Runs a background POST to the version service, then compares the result with the installed
 * versionName on the UI thread. doInBackground returns the reported version, or null on any
 * failure or a "Key" other than "1". onPostExecute shows an update dialog only when that value is
 * non-null, differs from the installed name and the activity is not finishing. The Update button
 * opens the store listing for this package.
 */
package com.galbelor.simfinder.Utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.galbelor.simfinder.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the web service for the latest version name and, when it differs from the installed one,
 * offers the update. With no answer, or the same version, it does nothing.
 */
public class GetLatestVersion extends AsyncTask<String, Void, String> {

    /**
     * Used in both phases: for the response helper in the background and for the package info and
     * dialog on the UI thread.
     */
    private final MyActivity activity;

    public GetLatestVersion(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The service address goes through MyActivity.toServer before the connection is
            // opened.
            HttpURLConnection con = (HttpURLConnection) new URL(MyActivity.toServer("https://api.example/sim_finder/wsgetversion.php")).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Closing the output stream sends an empty POST body; the response can only be read
            // after that.
            con.getOutputStream().close();
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies the body in 1024-byte chunks until read returns no more data, so a reply of
            // any length is kept whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 and must be a JSON object; anything else throws and
            // ends in the catch below.
            JSONObject jobj = new JSONObject(out.toString("UTF-8"));
            // Only a "Key" of exactly "1" counts as success; the version then comes from ChkNull
            // applied to "DATA" with null as its fallback argument.
            return jobj.getString("Key").equals("1") ? activity.ChkNull(jobj, "DATA", null) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String latest) {
        String current;
        try {
            // The installed versionName is what the server value is compared with, as a plain
            // string.
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Any differing string triggers the prompt, so a server version lower than the installed
        // one is offered too. The isFinishing check keeps the dialog from being attached to a
        // window that is going away.
        if (latest == null || latest.equals(current) || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        alert.setTitle("Update Available");
        alert.setMessage("Version " + latest + " is available. Please update the app.");
        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        // A null listener means "Later" only closes the dialog.
        alert.setNegativeButton("Later", null);
        alert.create().show();
    }
}
