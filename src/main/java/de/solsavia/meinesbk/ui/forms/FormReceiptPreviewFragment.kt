/*
 * Shows a PDF receipt handed in as JSON under the argument "ARGS_KEY_PDF_DATA" and lets the user
 * save it. onViewCreated decodes the argument into receiptResponse and calls createPreview, which
 * Base64-decodes the data into a temp file that the PDFView loads shortly after. The save menu
 * item passes title, size and data to the converter built in onCreate, which answers through the
 * callback methods. On success a snackbar offers to open the file in a PDF viewer, falling back to
 * the system downloads list. Failures along these paths are logged, not shown to the user.
 */
package de.solsavia.meinesbk.ui.forms

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.snackbar.Snackbar
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.forms.android.AndroidReceiptConverter
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormReceiptRequestResponse
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFormReceiptConverter
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFormReceiptConverterCallback
import java.io.File
import java.io.FileOutputStream

class FormReceiptPreviewFragment : Fragment(), SCFormReceiptConverterCallback {
    /**
     * Null until onViewCreated decodes the argument; a failed decode leaves it null, so saving
     * then only logs.
     */
    private var receiptResponse: SCAPIFormReceiptRequestResponse? = null
    /**
     * Null when the fragment had no context in onCreate, which makes saving log instead of
     * convert.
     */
    private var receiptConverter: SCFormReceiptConverter? = null

    companion object {
        private const val TAG: String = "FormReceiptPreviewFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        context?.let {
            receiptConverter = AndroidReceiptConverter(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_receipt_preview, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            args.getString("ARGS_KEY_PDF_DATA")?.let { data ->
                try {
                    receiptResponse = SCJson.decodeFromString(SCAPIFormReceiptRequestResponse.serializer(), data)
                    // Runs only after receiptResponse is set, since createPreview reads it.
                    createPreview()
                } catch (e: Exception) {
                    SCLog.e(TAG, "onViewCreated: can not decode model from string", e)
                }
            }?: run {
                // Reached when the arguments hold no PDF data string.
                SCLog.e(TAG, "onViewCreated: arguments doesn't contains pdf data")
            }
        } ?: run {
            SCLog.e(TAG, "onViewCreated: no arguments given")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_form_receipt_preview, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save_receipt -> {
                saveReceipt()
                // True tells the menu system the save item was consumed here.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun createPreview() {
        receiptResponse?.let { response ->
            try {
                // Data that is not valid Base64 throws here and is caught below, so no preview
                // appears.
                val decodedString = Base64.decode(response.data, Base64.DEFAULT)
                // A null suffix makes java.io create the file with a ".tmp" ending in the default
                // temp directory.
                val tempFile = File.createTempFile("pdf", null)
                // use closes the stream even when the write throws.
                FileOutputStream(tempFile).use {
                    it.write(decodedString)
                }
                val fileUri = Uri.fromFile(tempFile)
                showReceipt(fileUri)
            } catch (e: Exception) {
                SCLog.e(TAG, "createPreview: can not create temp file", e)
            }
        } ?: run {
            SCLog.e(TAG, "createPreview: receiptResponse is not initialized")
        }
    }

    private fun saveReceipt() {
        // Saving needs both the converter and a decoded response; the fragment itself is passed as
        // callback, so the result arrives in onConversionFinished or onConversionFailed.
        receiptConverter?.let { converter ->
            receiptResponse?.let { response ->
                converter.createFile(response.title, response.size, response.data, this)
            } ?: run {
                SCLog.e(TAG, "saveReceipt: receiptResponse is not initialized")
            }
        } ?: run {
            SCLog.e(TAG, "saveReceipt: receiptConverter is not initialized")
        }
    }

    private fun showReceipt(uri: Uri) {
        // Load the PDF after a short delay
        try {
            requireView().findViewById<PDFView>(ResourceIds.pdfView)
                    .postDelayed({
                        requireView().findViewById<PDFView>(ResourceIds.pdfView)
                                .fromUri(uri)
                                .defaultPage(0)
                                .load()
                    }, 250)
        } catch (e: Exception) {
            SCLog.e(TAG, "showReceipt: failed to open", e)
        }
    }

    override fun onConversionFailed() {
        SCLog.d(TAG, "onConversionFailed")
        // nothing
    }

    override fun onConversionFinished(fileUrl: String?) {
        SCLog.d(TAG, "onConversionFinished")
        val rootView: FrameLayout? = view?.findViewById(ResourceIds.receiptPreviewLayout)
        // Posting to the main looper shows the snackbar on the UI thread whatever thread the
        // converter calls back on.
        rootView?.let { layout ->
            Handler(Looper.getMainLooper()).post(ShowSnackbarRunnable(layout, fileUrl))
        } ?: run {
            // Reached when the fragment's view is gone or lacks the layout, so the saved file gets
            // no snackbar.
            SCLog.e(TAG, "onConversionFinished: fragments root view is not available")
        }
    }

    /**
     * Inner so that the click listener below can call the fragment's startActivity.
     */
    inner class ShowSnackbarRunnable(
        private val layout: FrameLayout,
        private val url: String?
    ): Runnable {
        override fun run() {
            Snackbar.make(
                layout,
                R.string.form_receipt_download_finished,
                Snackbar.LENGTH_LONG
            ).setAction(R.string.form_open_receipt_download,
                OpenReceiptClickListener()
            ).show()
        }

        inner class OpenReceiptClickListener : View.OnClickListener {
            override fun onClick(view: View?) {
                url?.let {
                    val downloadUri: Uri = Uri.parse(it)
                    val openIntent = Intent(Intent.ACTION_VIEW)
                    // The PDF MIME type lets the system pick a viewer app, and the read grant lets
                    // that app read the URI when the converter returned a content URI.
                    openIntent.setDataAndType(downloadUri, SCMIMEType.PDF.value)
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        startActivity(openIntent)
                    } catch (ex: ActivityNotFoundException) {
                        // With no app able to show the PDF, the system downloads list opens
                        // instead.
                        SCLog.e(TAG, "onConversionFinished: SnackBar will open PDF but no activity found for intent", ex)
                        startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                    }
                } ?: run {
                    // A null file URL falls back to the downloads list the same way.
                    SCLog.e(TAG, "onConversionFinished: SnackBar will open PDF but no uri given")
                    startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                }
            }
        }
    }
}
