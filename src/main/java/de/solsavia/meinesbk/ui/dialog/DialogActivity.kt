/*
 * Generic dialog screen configured entirely by intent extras. onCreate reads a title, a message,
 * an optional layout id to inflate, button labels and a cancelable flag. bindDialogContent then
 * fills the shared activity_dialog layout, showing only the parts that were supplied. The activity
 * is the click listener for every button and for the transparent background. onClick maps the
 * clicked view to a CANCELED, NEGATIVE or POSITIVE result, returns resultExtras in the intent and
 * finishes. The class is open, so subclasses inherit this result handling.
 */
package de.solsavia.meinesbk.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.TextView

open class DialogActivity : BaseDialogActivity(), View.OnClickListener {

    /**
     * Each argument is applied on its own, and a blank string or -1 leaves that part as the layout
     * has it. For example, title "Delete?", message "", dialogView -1, labelPositive "OK",
     * labelNegative "" and isCancelable false sets only the title and leaves the message view
     * untouched. It adds no child view, shows only the positive button and hides cancel.
     */
    private fun bindDialogContent(
        title: String,
        message: String,
        dialogView: Int,
        labelPositive: String,
        labelNegative: String,
        isCancelable: Boolean) {

        if (!title.isBlank()) {
            findViewById<TextView>(R.id.dialog_fragment_parent_title).text = title
        }

        if (!message.isBlank()) {
            findViewById<TextView>(R.id.dialog_fragment_parent_message).text = message
        }

        // -1 is the default onCreate uses when no layout id was passed; any other value must be a
        // valid layout resource, or inflate throws.
        if (dialogView != -1) {
            findViewById<FrameLayout>(R.id.dialog_fragment_parent_container)
                .addView(layoutInflater.inflate(dialogView, null))
        }

        if (!labelNegative.isBlank()) {
            findViewById<Button>(R.id.dialog_fragment_parent_negative).apply {
                visibility = View.VISIBLE
                text = labelNegative
                setOnClickListener(this@DialogActivity)
            }
        } else {
            findViewById<Button>(R.id.dialog_fragment_parent_negative).apply {
                visibility = View.GONE
            }
        }

        if (!labelPositive.isBlank()) {
            findViewById<Button>(R.id.dialog_fragment_parent_positive).apply {
                visibility = View.VISIBLE
                text = labelPositive
                setOnClickListener(this@DialogActivity)
            }
        } else {
            findViewById<Button>(R.id.dialog_fragment_parent_positive).apply {
                visibility = View.GONE
            }
        }

        // The transparent area outside the dialog only gets a click listener when cancelable; the
        // else branch attaches none to it.
        if (isCancelable) {
            findViewById<Button>(R.id.dialog_fragment_parent_cancel).run {
                visibility = View.VISIBLE
                setOnClickListener(this@DialogActivity)
            }
            findViewById<FrameLayout>(R.id.dialog_fragment_parent_transparent).setOnClickListener(this@DialogActivity)
        } else {
            findViewById<Button>(R.id.dialog_fragment_parent_cancel).run {
                visibility = View.GONE
            }
        }
    }

    override fun onClick(view: View?) {
        // A null view, or an id not listed here, matches no branch, so no result is set and the
        // activity stays open. The cancel button and a tap on the background share the CANCELED
        // result.
        when (view?.id) {
            R.id.dialog_fragment_parent_cancel,
            R.id.dialog_fragment_parent_transparent -> {
                intent.putExtras(resultExtras)
                setResult(DialogResult.CANCELED.value, intent)
                finishWithTransition()
            }
            R.id.dialog_fragment_parent_negative -> {
                intent.putExtras(resultExtras)
                setResult(DialogResult.NEGATIVE.value, intent)
                finishWithTransition()
            }
            R.id.dialog_fragment_parent_positive -> {
                intent.putExtras(resultExtras)
                setResult(DialogResult.POSITIVE.value, intent)
                finishWithTransition()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dialog)

        // With no extras at all, this block is skipped: nothing is bound, backEnabled keeps its
        // inherited value and the layout shows its own defaults.
        intent.extras?.run {
            val title = getString("ARG_DIALOG_TITLE", "")
            val message = getString("ARG_DIALOG_MESSAGE", "")
            val dialogView = getInt("ARG_DIALOG_VIEW", -1)
            val labelPositive = getString("ARG_DIALOG_BUTTON_POSITIVE", "")
            val labelNegative = getString("ARG_DIALOG_BUTTON_NEGATIVE", "")
            // The defaults make every argument optional. Cancelable defaults to true, so a caller
            // must pass false explicitly to get a non-cancelable dialog.
            val isCancelable = getBoolean("ARG_DIALOG_IS_CANCELABLE", true)

            // the dialog specific arguments have been read above and are removed from the extras
            remove("ARG_DIALOG_TITLE")
            remove("ARG_DIALOG_MESSAGE")
            remove("ARG_DIALOG_VIEW")
            remove("ARG_DIALOG_BUTTON_POSITIVE")
            remove("ARG_DIALOG_BUTTON_NEGATIVE")
            remove("ARG_DIALOG_IS_CANCELABLE")

            // Ties back handling to the same flag that shows the cancel button and wires the
            // background listener.
            backEnabled = isCancelable

            bindDialogContent(
                title,
                message,
                dialogView,
                labelPositive,
                labelNegative,
                isCancelable)
        }
    }
}
