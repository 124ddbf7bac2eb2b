/*
 * Base activity giving subclasses a one-call short toast.
 */
package com.privovia.workersign.base;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {

    protected void showToastMsgShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
