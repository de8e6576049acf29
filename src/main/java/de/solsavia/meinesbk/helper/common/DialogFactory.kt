/*
 * Builds argument Bundles for dialogs under fixed ARG_DIALOG_* keys and shows coloured Snackbars.
 * Every create* factory reads its strings from resources and goes through buildDialogBundle into
 * buildDialogBundleWithView, which copies the caller's bundle and then writes title, message, view
 * id, both button texts and cancelability. Omitted arguments become empty strings, -1 for the view
 * and true for cancelability, so all six keys are present even when a factory sets only some of
 * them. createMaintenanceDialog is the one factory that adds a further key.
 */
package de.solsavia.meinesbk.helper.common

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import de.solsavia.meinesbk.AppHelper
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment

class DialogFactory {

    companion object {

        /**
         * The colour resource id is turned into a colour int through ContextCompat and replaces
         * the Snackbar's background; the Snackbar shows with LENGTH_LONG.
         */
        private fun showSnackbar(
            context: Context,
            view: View,
            text: String,
            @ColorRes colorId: Int
        ) {
            val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    colorId
                )
            )
            snackbar.show()
        }

        /**
         * Returns a new Bundle, so the caller's bundle is not modified; its entries are copied
         * first and then overwritten by any of the six dialog keys they share.
         */
        fun buildDialogBundleWithView(
            bundle: Bundle? = null,
            title: String = "",
            message: String = "",
            view: Int = -1,
            buttonPositiveText: String = "",
            buttonNegativeText: String = "",
            isCancelable: Boolean = true
        ): Bundle {
            val bundleDialogContent = Bundle()
            // The copy must come before the puts: in the other order a stale title or button text
            // in the incoming bundle would win over the new values.
            if (bundle != null) {
                bundleDialogContent.putAll(bundle)
            }

            bundleDialogContent.putString("ARG_DIALOG_TITLE", title)
            bundleDialogContent.putString("ARG_DIALOG_MESSAGE", message)

            // The view id is stored even when it is -1, which is the value buildDialogBundle
            // always passes.
            bundleDialogContent.putInt("ARG_DIALOG_VIEW", view)
            bundleDialogContent.putString("ARG_DIALOG_BUTTON_POSITIVE", buttonPositiveText)
            bundleDialogContent.putString("ARG_DIALOG_BUTTON_NEGATIVE", buttonNegativeText)
            bundleDialogContent.putBoolean("ARG_DIALOG_IS_CANCELABLE", isCancelable)

            return bundleDialogContent
        }

        fun buildDialogBundle(
            bundle: Bundle? = null,
            title: String = "",
            message: String = "",
            buttonPositiveText: String = "",
            buttonNegativeText: String = "",
            isCancelable: Boolean = true
        ): Bundle {
            // Same defaults as buildDialogBundleWithView, except that the view id is fixed at -1.
            return buildDialogBundleWithView(
                bundle, title, message,
                -1, buttonPositiveText, buttonNegativeText, isCancelable
            )
        }

        /**
         * Both buttons are set and cancelability is passed as false.
         */
        fun createAddPageDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.form_file_select_add_page_dialog_title),
                context.getString(R.string.form_file_select_add_page_dialog_message),
                context.getString(R.string.form_file_select_add_page_dialog_action_positive),
                context.getString(R.string.form_file_select_add_page_dialog_action_negative),
                false
            )
        }

        /**
         * Only the positive OK text is given, so the negative text stays empty, and the dialog is
         * marked not cancelable.
         */
        fun createLeavingAppDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.error_setting_leaving_app_title),
                context.getString(R.string.error_setting_leaving_app_download_message),
                context.getString(R.string.common_ok),
                isCancelable = false
            )
        }

        fun createRatingLikeDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.rating_dialog_like_title),
                context.getString(R.string.rating_dialog_like_message),
                context.getString(R.string.rating_dialog_like_button_positive),
                context.getString(R.string.rating_dialog_like_button_negative)
            )
        }

        /**
         * Only the message is set: title and both button texts are empty strings and cancelability
         * keeps its default of true.
         */
        fun createBiometricReservedDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                message = context.getString(R.string.settings_biometric_reserved)
            )
        }

        /**
         * The "new" action fills the positive button and the "select" action the negative one, so
         * the two choices arrive as positive and negative results.
         */
        fun createFileSelectDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.form_file_select_dialog_title),
                context.getString(R.string.form_file_select_dialog_message),
                context.getString(R.string.form_file_select_dialog_action_new),
                context.getString(R.string.form_file_select_dialog_action_select)
            )
        }

        /**
         * A yes/no confirmation that is marked not cancelable.
         */
        fun createLogoutConfirmDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.logout_confirm),
                context.getString(R.string.logout_confirm_message),
                context.getString(R.string.common_yes),
                context.getString(R.string.common_no),
                false
            )
        }

        /**
         * The title is the literal string "title", no button texts are set, and message and
         * cancelability come from the caller.
         */
        fun createMaintenanceDialog(
            bundle: Bundle?,
            message: String,
            feature: Int,
            isCancelable: Boolean
        ): Bundle {
            val bundleResult = buildDialogBundle(
                bundle,
                "title",
                message,
                isCancelable = isCancelable
            )
            // Written after the base keys, so the feature id ends up next to them in the returned
            // bundle under ARG_MAINTENANCE_FEATURE.
            bundleResult.putInt("ARG_MAINTENANCE_FEATURE", feature)
            return bundleResult
        }

        fun createRatingFeedbackDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.rating_dialog_feedback_title),
                context.getString(R.string.rating_dialog_feedback_message),
                context.getString(R.string.rating_dialog_feedback_button_positive),
                context.getString(R.string.rating_dialog_feedback_button_negative)
            )
        }

        fun createLogoutSystemErrorDialog(
            debugInfo: String,
            bundle: Bundle?,
            context: Context
        ): Bundle {
            /**
             * We add error details to the message in non-product environments.
             */
            val message = when (AppHelper.getEnvironment(context)) {
                // LIVE_DEBUG is treated like LIVE here; in any other environment, for example with
                // debugInfo "code 42", the message ends with a blank line followed by "code 42".
                SCEnvironment.LIVE, SCEnvironment.LIVE_DEBUG ->
                    context.getString(R.string.error_logout_system_message)
                else -> context.getString(R.string.error_logout_system_message) +
                        "\n\n" + debugInfo
            }

            return buildDialogBundle(
                bundle,
                context.getString(R.string.error_logout_system_title),
                message,
                context.getString(R.string.common_ok),
                isCancelable = true
            )
        }

        /**
         * An OK-only dialog marked not cancelable.
         */
        fun createTransactionSuccessDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.transaction_dialog_success_title),
                context.getString(R.string.transaction_dialog_success_message),
                context.getString(R.string.common_ok),
                isCancelable = false
            )
        }

        /**
         * Confirm and deny buttons with cancelability passed as false.
         */
        fun createTransactionConfirmDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.transaction_dialog_confirm_title),
                context.getString(R.string.transaction_dialog_confirm_message),
                context.getString(R.string.common_confirm),
                context.getString(R.string.transaction_dialog_confirm_deny),
                false
            )
        }

        /**
         * Unlike the transaction success dialog, this OK-only dialog stays cancelable.
         */
        fun createAutomaticLogoutDialog(bundle: Bundle?, context: Context): Bundle {
            return buildDialogBundle(
                bundle,
                context.getString(R.string.error_logout_automatic_title),
                context.getString(R.string.error_logout_automatic_message),
                context.getString(R.string.common_ok),
                isCancelable = true
            )
        }

        /**
         * The two Snackbar helpers differ only in the colour resource: R.color.error here and
         * R.color.colorPrimary below.
         */
        fun showErrorSnackbar(ctx: Context, view: View, text: String) {
            showSnackbar(ctx, view, text, R.color.error)
        }

        fun showPrimarySnackbar(ctx: Context, view: View, text: String) {
            showSnackbar(ctx, view, text, R.color.colorPrimary)
        }
    }
}
