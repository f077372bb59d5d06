/*
 * Handles a broadcast whose data names a package. It looks that package up in the click table
 * through ADInstallDao, and when a row with a non-empty posturl exists it sends one GET to that
 * url on the shared SoloRequest queue, logging whether the report went through. Packages that were
 * never clicked, or whose row has no posturl, are ignored.
 */
package home.solo.launcher.free.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import home.solo.launcher.free.sdk.network.db.ADInstallDao;
import home.solo.launcher.free.sdk.network.util.GZipRequest;

/**
 * Reports the install of an offer that was clicked to the offer's postback url.
 */
public class ADInstallReceive extends BroadcastReceiver {
    private static final String TAG = "ADInstallReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is the scheme-specific part of the data, so package:com.example.app
        // gives com.example.app.
        final String packageName = intent.getData().getSchemeSpecificPart();
        String posturl = null;
        // Only the first matching row is read, and a null cursor is handled like an empty one.
        Cursor c = ADInstallDao.getInstance(context).query(packageName);
        if (c != null) {
            if (c.moveToFirst()) {
                posturl = c.getString(c.getColumnIndex("posturl"));
            }
            // The cursor is closed before any request is queued, whether or not a row was found.
            c.close();
        }
        // TextUtils.isEmpty covers both cases: no row at all (null) and a row stored with an empty
        // posturl.
        if (TextUtils.isEmpty(posturl)) {
            return;
        }
        // GZipRequest accepts a gzip or a plain body, and the body itself is only logged.
        SoloRequest.mSoloRequest.addToRequestQueue(new GZipRequest(Request.Method.GET, posturl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "install of " + packageName + " reported");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w(TAG, "install of " + packageName + " not reported", error);
                    }
                }));
    }
}
