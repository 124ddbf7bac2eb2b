/*
 * Shows a titled message dialog whose single button only dismisses it.
 */
package com.privovia.workersign.facetrackutils;

import android.app.AlertDialog;
import android.content.Context;

public class AlertError {

    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
