/*
 * Dialog that shows a loading layout and mirrors the dialog message into that layout's text line.
 * Whichever of onCreate and setMessage runs first inflates the layout, and the later one reuses
 * it, so a message set before the dialog is shown appears in the view that onCreate installs.
 */
package com.privovia.workersign.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privovia.workersign.R;

public class MyLoadingDialog extends AlertDialog {

    private View view;

    public MyLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MyLoadingDialog(Context context) {
        // This constructor applies the loading dialog style; the other one keeps the default
        // AlertDialog theme.
        super(context, R.style.loading_dialog_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setMessage may already have inflated the layout and filled in its text, so the existing
        // view is reused.
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.tipslayout_loading_layout, null);
        }
        setContentView(view);
    }

    @Override
    public void setMessage(CharSequence message) {
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.tipslayout_loading_layout, null);
        }
        TextView textView = view.findViewById(R.id.tipslayout_loading_text);
        textView.setText(message);
        super.setMessage(message);
    }
}
