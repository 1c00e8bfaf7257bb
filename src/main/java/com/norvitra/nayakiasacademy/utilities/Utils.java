package com.norvitra.nayakiasacademy.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** This shows the message with an OK button, which finishes the activity when finishOnOk is set. */
    public static void showDialog(final Context context, String message, final boolean finishOnOk, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnOk && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }
}
