/*
 * Robolectric run that launches MainActivity against the local attendance server prepared by
 * AppTestSupport, then prints what the app shows instead of asserting. It waits for the project
 * dialog, a toast or a started activity, prints the dialog rows, idles a second, and prints any
 * showing alert dialog that has a message, the latest toast and the next screen's class name.
 */
package com.privovia.workersign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app under Robolectric against the attendance server stand-in and prints
 * what the screen shows. Run it with the README's start command.
 */
public class AppHost extends AppTestSupport {

    @Test
    public void start() {
        System.out.println("server stand-in at " + server.origin());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any of the three outcomes ends the wait, so the printed lines show which one happened.
        waitUntil("the project dialog", () -> !dialogRows().isEmpty() || latestToast() != null
                || shadowOf(main).peekNextStartedActivity() != null);
        System.out.println("project dialog: " + dialogRows());
        // The extra second lets later server replies, such as one that raises a dialog, reach the
        // main looper.
        idleFor(1000);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        if (update != null && update.isShowing() && shadowOf(update).getMessage() != null) {
            System.out.println("dialog " + shadowOf(update).getTitle() + ": " + shadowOf(update).getMessage());
        }
        System.out.println("toast: " + latestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next screen: " + (next == null ? "none" : next.getComponent().getShortClassName()));
    }
}
