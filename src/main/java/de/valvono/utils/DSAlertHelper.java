/*
 * Builds non-cancelable alert dialogs for the activity held by DSContext, shows them and styles
 * them. Every showAlert overload passes its arguments on, with nulls for the parts it leaves out,
 * to the eight-argument showAlert. That method builds the dialog through buildAlert, shows it, and
 * then recolors its buttons and sets the configured secondary font on its title and message. The
 * styling comes after show() because it looks up views and buttons on the shown dialog. buildAlert
 * can also be used alone to get a dialog that has not been shown.
 */
package de.valvono.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.valvono.DSConfigurationUtils;
import de.valvono.DSContext;

public class DSAlertHelper {

    /**
     * Together these three values look up the id of the view named alertTitle in the android
     * package at runtime through Resources.getIdentifier; applyFont uses that id to find the title
     * view.
     */
    private static final String ALERT_DIALOG_TITLE_NAME = "alertTitle";
    private static final String ALERT_DIALOG_TITLE_DEF_TYPE = "id";
    private static final String ALERT_DIALOG_TITLE_DEF_PACKAGE = "android";

    /**
     * A button is added only when both its text and its listener are non-null, so passing only one
     * of them silently drops that button. A null title leaves the dialog without a title, and the
     * message is always set.
     */
    public static AlertDialog buildAlert(String title, CharSequence message,
                                         String positiveText, DialogInterface.OnClickListener positiveClickListener,
                                         String neutralText, DialogInterface.OnClickListener neutralClickListener,
                                         String negativeText, DialogInterface.OnClickListener negativeClickListener) {

        // The builder comes from initializeAlert, so the dialog belongs to the current activity
        // and cannot be dismissed with the back key or by touching outside it.
        AlertDialog.Builder alertBuilder = initializeAlert();
        alertBuilder.setMessage(message);

        if (title != null) {
            alertBuilder.setTitle(title);
        }

        if (positiveText != null && positiveClickListener != null) {
            alertBuilder.setNeutralButton(positiveText, positiveClickListener);
        }

        if (neutralText != null && neutralClickListener != null) {
            alertBuilder.setNegativeButton(neutralText, neutralClickListener);
        }

        if (negativeText != null && negativeClickListener != null) {
            alertBuilder.setPositiveButton(negativeText, negativeClickListener);
        }

        return alertBuilder.create();
    }


    /**
     * Sets the secondary app font on the message and a bold version of it on the title. If the
     * message view is missing, or the title lookup does not give a TextView, neither view is
     * changed. The views are looked up on the dialog, so this must run after show().
     */
    public static void applyFont(AlertDialog alertDialog) {

        // getIdentifier returns 0 when no such resource exists; in that case, or when the view
        // found is not a TextView, the check below skips all styling.
        int alertTitleId = alertDialog.getContext().getResources().getIdentifier(ALERT_DIALOG_TITLE_NAME, ALERT_DIALOG_TITLE_DEF_TYPE, ALERT_DIALOG_TITLE_DEF_PACKAGE);
        View titleView = alertDialog.findViewById(alertTitleId);
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);

        if (messageView != null && titleView instanceof TextView) {
            Typeface face = DSAssetHelper.getTypefaceForFontName(DSConfigurationUtils.appFontSecondaryWithNormalSize().getName());
            messageView.setTypeface(face);
            ((TextView) titleView).setTypeface(face, Typeface.BOLD);
        }
    }

    /**
     * getButton returns null for a button that was never added, so each of the three is checked
     * before it gets the configured main color. This runs after show(), once the buttons exist.
     */
    public static void applyTextColor(AlertDialog alertDialog) {
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(DSConfigurationUtils.mainColor());
        }

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(DSConfigurationUtils.mainColor());
        }

        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(DSConfigurationUtils.mainColor());
        }
    }

    /**
     * The dialog is bound to whatever activity DSContext reports as current when the builder is
     * made, not to the application context.
     */
    private static AlertDialog.Builder initializeAlert() {
        Activity context = DSContext.getCurrentActivity();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        return alertBuilder;
    }

    /**
     * Title and message only; no buttons are added because every text and listener is null.
     */
    public static AlertDialog showAlert(String title, String message) {
        return showAlert(title, message, null, null, null, null, null, null);
    }

    /**
     * Message with a single positive button and no title.
     */
    public static AlertDialog showAlert(String message, String positiveText, DialogInterface.OnClickListener positiveClickListener) {
        return showAlert(message, positiveText, positiveClickListener, null, null, null, null);
    }

    /**
     * Title, message and a negative button only.
     */
    public static AlertDialog showAlert(String title, String message, String negativeText, DialogInterface.OnClickListener negativeClickListener) {
        return showAlert(title, message, null, null, null, null, negativeText, negativeClickListener);
    }

    /**
     * All three buttons without a title; the title is passed on as null.
     */
    public static AlertDialog showAlert(String message, String positiveText, DialogInterface.OnClickListener positiveClickListener,
                                        String neutralText, DialogInterface.OnClickListener neutralClickListener,
                                        String negativeText, DialogInterface.OnClickListener negativeClickListener) {
        return showAlert(null, message, positiveText, positiveClickListener, neutralText, neutralClickListener, negativeText, negativeClickListener);
    }


    public static AlertDialog showAlert(String title, String message,
                                        String positiveText, DialogInterface.OnClickListener positiveClickListener,
                                        String neutralText, DialogInterface.OnClickListener neutralClickListener,
                                        String negativeText, DialogInterface.OnClickListener negativeClickListener) {

        AlertDialog alertDialog = buildAlert(title, message,
                positiveText, positiveClickListener,
                neutralText, neutralClickListener,
                negativeText, negativeClickListener);

        alertDialog.show();
        // Button colors and fonts are applied only now, because the buttons and text views are
        // looked up on the shown dialog.
        applyTextColor(alertDialog);
        applyFont(alertDialog);
        return alertDialog;
    }
}
