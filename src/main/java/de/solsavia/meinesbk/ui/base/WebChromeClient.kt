/*
 * Handles file uploads from web pages. onShowFileChooser stores the page's ValueCallback, then
 * starts a chooser at once when camera and storage permissions are held, or asks the owning
 * fragment to request them. startIntents builds a chooser around a content picker for JPEG, PNG
 * and PDF, adding a camera capture entry when a camera app exists and an output file in the app's
 * external pictures directory can be created. The owning fragment must pass the activity result to
 * onFileChooserResult, which answers the stored callback with the picked URI, the camera file path
 * or an empty array, then clears both pieces of state.
 */
package de.solsavia.meinesbk.ui.base

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.network.DefaultFileProvider
import de.solsavia.meinesbk.permission.PermissionHelper
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.logic.common.SCLog
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebChromeClient(private val fragment : Fragment) : android.webkit.WebChromeClient() {

    /**
     * Wraps messages and causes passed to SCLog.e, so each logged error carries an exception.
     */
    class WebChromeClientException : Exception {
        constructor(msg: String) : super(msg) {}
        constructor(ex: Throwable) : super(ex) {}
    }

    /**
     * Set for each chooser request and cleared once answered, so at most one page request is
     * pending at a time.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Format of stored path is: "file:/example/path.jpg"
     */
    private var cameraImagePath : String? = null

    /**
     * With no camera intent the chooser gets an empty EXTRA_INITIAL_INTENTS array and offers just
     * the content picker's targets.
     */
    private fun createChooserIntent(targetIntent: Intent, initialIntent: Intent?) : Intent {
        val initialIntents = if (initialIntent != null) arrayOf(initialIntent) else arrayOf()
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, targetIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, fragment.getString(R.string.form_pick_image_from_system))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)
        chooserIntent.putExtra("ARG_DIALOG_REQUEST_CODE", 368)
        return chooserIntent
    }

    private fun createImageCaptureIntent(context : Context): Intent? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val packageManager = fragment.activity?.packageManager
        // Returns null when no activity handles image capture or the fragment is detached, since
        // both leave listCam null or empty.
        val listCam = packageManager?.queryIntentActivities(takePictureIntent, 0)
        if(listCam.isNullOrEmpty()) {
            SCLog.e("WebChromeClient", "createImageCaptureIntent: could not find any activity to capture images", WebChromeClientException("createImageCaptureIntent: could not find any activity to capture images"))
            return null
        }

        // Create the File where the photo should go
        var photoFile: File? = null
        try {
            photoFile = createImageFile(context)
            // Continue only if the File was successfully created
            val photoURI = if(photoFile != null ) FileProvider.getUriForFile(context, DefaultFileProvider.AUTHORITY, photoFile) else null
            // If createImageFile returned null, this extra is null, but the method returns null
            // below, so such an intent is never used.
            takePictureIntent.putExtra("output", photoURI)
        } catch (ex: IOException) {
            // Error occurred while creating the File
            SCLog.e("WebChromeClient", "Unable to create Image File", WebChromeClientException(ex))
        }

        // Continue only if the File was successfully created
        if (photoFile == null) return null

        // onFileChooserResult falls back to this path when a successful result carries no URI.
        cameraImagePath = "file:" + photoFile.absolutePath
        // Lets the camera app write through the content URI from the file provider.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.putExtra("ARG_DIALOG_REQUEST_CODE", 368);

        return takePictureIntent
    }

    @Throws(IOException::class)
    private fun createImageFile(context : Context): File? {
        // The prefix follows IMG_yyyyMMdd_HHmmss_, and createTempFile adds a unique part before
        // .jpg, so two captures in the same second still get separate files.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir: File? = getStorageDirectoryWhereCameraAppCanWrite(context)
        // Returns null without throwing when no storage directory is available; an IOException
        // from createTempFile goes to the caller.
        return if(storageDir != null) File.createTempFile(imageFileName, ".jpg", storageDir) else null
    }

    private fun createGetContentIntent() : Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The wildcard type is narrowed by EXTRA_MIME_TYPES below, so pickers that honor that
        // extra list just these three types.
        intent.setType("*/*")
        // filter for image and PDF files
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(SCMIMEType.JPEG.value, SCMIMEType.PNG.value, SCMIMEType.PDF.value))
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 368)
        return intent
    }

    private fun getStorageDirectoryWhereCameraAppCanWrite(context : Context): File? {
        // getExternalFilesDir returns null when shared storage is not available.
        val externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return if(externalFilesDir != null) File(externalFilesDir.absolutePath) else {
            SCLog.e("WebChromeClient", "getStorageDirectoryWhereCameraAppCanWrite: externalFilesDir is null", WebChromeClientException("getStorageDirectoryWhereCameraAppCanWrite: externalFilesDir is null"))
            null
        }
    }

    fun onFileChooserResult(uri : Uri?, resultCode: Int) {
        // A result with no stored callback is logged and dropped, and cameraImagePath stays set.
        if(filePathCallback == null) {
            SCLog.e("WebChromeClient", "onFileChooserResult: no value callback available", WebChromeClientException("onFileChooserResult: no value callback available"))
            return
        }

        var results: Array<Uri> = arrayOf()

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if(uri != null)
                results = arrayOf(uri)
            else if(cameraImagePath != null ) {
                val imageUri: Uri = Uri.parse(cameraImagePath!!)
                results = arrayOf(imageUri)
            }
        }

        // Cleared for every answered result, so a later chooser cannot reuse an old capture path.
        cameraImagePath = null

        // Answers and releases the callback, so the next onShowFileChooser starts from a clean
        // state.
        filePathCallback?.onReceiveValue(results)
        filePathCallback = null
    }

    /**
     * Returns false after a toast when no activity can show the chooser, and the stored callback
     * then waits until the next onShowFileChooser answers it with null.
     */
    fun startIntents(context : Context) : Boolean {
        SCLog.d("WebChromeClient", "startIntents:")
        val getContentIntent = createGetContentIntent()
        val imageCaptureIntent = createImageCaptureIntent(context)
        val chooserIntent = createChooserIntent(
            targetIntent = getContentIntent,
            initialIntent = imageCaptureIntent
        )

        try {
            // The result comes back to the fragment's onActivityResult under request code 256.
            fragment.startActivityForResult(chooserIntent, 256)
        } catch (e: ActivityNotFoundException) {
            SCLog.e("WebChromeClient", "startIntents: could not start file chooser", WebChromeClientException(e))
            Toast.makeText(fragment.context, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {

        SCLog.d("WebChromeClient", "onShowFileChooser")

        // Double check that we don't have any existing callbacks
        this.filePathCallback?.onReceiveValue(null)

        // Returning false leaves the request to the WebView's default handling; the line above has
        // already answered any older pending callback with null, which cancels it.
        if(filePathCallback == null) {
            SCLog.e("WebChromeClient", "onShowFileChooser: no callback available", WebChromeClientException("onShowFileChooser: no callback available"))
            return false
        }

        this.filePathCallback = filePathCallback

        fragment.context?.let { context ->

            val PERMISSIONS = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )

            // Both permissions must be held; if either is missing, the request goes to
            // BaseWebViewFragment2.requestFilePermissions, and the callback stays stored with no
            // chooser started.
            if(PermissionHelper.hasPermissions(context,*PERMISSIONS)) {
                SCLog.d("WebChromeClient", "onShowFileChooser: has Permissions")
                return startIntents(context)
            }
            else {
                SCLog.d("WebChromeClient", "onShowFileChooser: request Permissions")
                (fragment as? BaseWebViewFragment2)?.requestFilePermissions(PERMISSIONS)
            }
        }
        // Also reached when the fragment has no context, returning true with the callback stored
        // and no chooser started.
        return true
    }

}
