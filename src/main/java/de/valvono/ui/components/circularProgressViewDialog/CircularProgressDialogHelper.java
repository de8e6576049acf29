/*
 * Shows and hides one spinner dialog held in a static field. Both public methods post their work
 * to the main thread. Showing first dismisses any dialog already open, so repeated calls replace
 * the dialog instead of stacking them.
 */
package de.valvono.ui.components.circularProgressViewDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.valvono.DSContext;
import de.valvono.listener.RunnableListener;
import de.valvono.utils.DSThreadHelper;

/**
 * A spinner dialog over the current SDK screen that cannot be dismissed by the user. At most one
 * is shown at a time.
 */
public class CircularProgressDialogHelper {
    /**
     * The open dialog, or null. It is touched only by dismiss and the posted show runnable, both
     * on the main thread.
     */
    private static AlertDialog sDialog;

    public static void showProgressSpinnerDialog(final String title, final String message) {
        DSThreadHelper.runInMainThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                dismiss();
                Activity activity = DSContext.getCurrentActivity();
                // Without a live activity nothing is built. The dismiss above still leaves no
                // dialog showing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // 24 dp converted to pixels; at density 3.0 this gives 72 px.
                int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.HORIZONTAL);
                content.setGravity(Gravity.CENTER_VERTICAL);
                content.setPadding(padding, padding, padding, padding);
                content.addView(new ProgressBar(activity));
                TextView messageView = new TextView(activity);
                messageView.setPadding(padding, 0, 0, 0);
                messageView.setText(message);
                content.addView(messageView);
                // Not cancelable: back presses and outside taps leave it open. Only a hide call or
                // a later show closes it.
                sDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setView(content)
                        .setCancelable(false)
                        .create();
                sDialog.show();
            }
        });
    }

    public static void hideProgressSpinnerDialog() {
        DSThreadHelper.runInMainThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window of a closed activity is already gone
            }
            // Cleared even when dismiss threw, so later calls never reach the dead dialog again.
            sDialog = null;
        }
    }
}
