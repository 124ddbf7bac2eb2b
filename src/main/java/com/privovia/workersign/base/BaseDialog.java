/*
 * Builds an alert dialog with a title, a message, a positive button and an optional negative one,
 * and can give the positive button its own background. setButton1Background only stores the
 * resource; onStart applies it, because the dialog's buttons do not exist before the dialog is
 * shown.
 */
package com.privovia.workersign.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with one or two buttons.
 */
public class BaseDialog extends AlertDialog {
    private int button1Background;

    protected BaseDialog(Context context) {
        super(context);
    }

    /**
     * Button 2 is left out when its text is null.
     */
    public static BaseDialog getDialog(Context context, String title, String message,
                                       String button1Text, DialogInterface.OnClickListener listener1,
                                       String button2Text, DialogInterface.OnClickListener listener2) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, button1Text, listener1);
        if (button2Text != null) {
            dialog.setButton(BUTTON_NEGATIVE, button2Text, listener2);
        }
        return dialog;
    }

    public void setButton1Background(int resId) {
        button1Background = resId;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 0 means no background was set, so the default button look stays.
        if (button1Background != 0) {
            getButton(BUTTON_POSITIVE).setBackgroundResource(button1Background);
        }
    }
}
