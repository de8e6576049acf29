package de.solsavia.meinesbk.util.download

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.permission.PermissionHelper
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.LifecycleCallback
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Downloads files started from a WebView with the system DownloadManager.
 */
class DownloadHelper(
    private val autoLogoutManager: SCAutoLogoutManager,
    private val fragment: BaseFragment,
    private val context: Context,
    private val progressListener: LifecycleCallback
) : DownloadListener {

    companion object {
        private const val TAG = "DownloadHelper"
    }

    private val filenamePattern = Pattern.compile("filename\\s?=\\s?\"?([^\"]*)")

    private fun lastPathSegment(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\').trim()
        return if (base == "." || base == "..") "" else base
    }

    private fun addAuthHeaders(
        request: DownloadManager.Request,
        url: String
    ): DownloadManager.Request {
        val username = context.getString(R.string.portal_credentials_username)
        val password = context.getString(R.string.portal_credentials_password)
        if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(password)) {
            val credentials = String.format("%s:%s", username, password)
            val base64EncodedCredentials = Base64.encodeToString(
                credentials.toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            )
            request.apply {
                addRequestHeader("Authorization", "Basic $base64EncodedCredentials")
                addRequestHeader("Content-Type", "application/x-www-form-urlencoded")
            }
        }

        // The cookie we need to authorize ourselves for the request
        val cookie: String? = CookieManager.getInstance().getCookie(url)

        // We pass the cookie to the download manager
        request.addRequestHeader("Cookie", cookie)
        request.addRequestHeader("User-Agent", "OGSMobileAppRequest")

        return request
    }

    private fun downloadFile(url: String, fileName: String) {
        // babyglueck-bonus links are only downloaded when they contain "zustellart"
        if (url.contains("babyglueck-bonus") && !url.contains("zustellart")) {
            return
        }

        /*
          We need to download the file to the public external directory (/Download), which is accessible
          for every other app. We require the write permission for it.
         */
        if (PermissionHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!autoLogoutManager.hasShownWarning()) {
                // Show the warning only once
                DialogFactory.createLeavingAppDialog(null, context).let { data ->
                    Intent(context, DialogActivity::class.java).apply {
                        putExtra("ARG_DIALOG_REQUEST_CODE", 257)
                        putExtras(data)
                    }
                }.also { intent ->
                    fragment.startActivityForResult(intent, 256)
                    autoLogoutManager.saveShowWarning(true)
                }
            }

            val request = addAuthHeaders(DownloadManager.Request(Uri.parse(url)), url)
            request.apply {
                // Let the media scanner pick up the file
                allowScanningByMediaScanner()
                // Define the download process notification as visible to user
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // Set the destination
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }

            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE)
                as? DownloadManager

            if (manager != null) {
                request.apply {
                    setMimeType(SCMIMEType.PDF.value)
                    //set the mediascanner to look at it, so it identifies the mimetype
                    allowScanningByMediaScanner()
                    //define which network types are allowed
                    setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                }


                manager.enqueue(request)
            } else {
                // Log instead of crashing the app
                val infMsg = "downloadFile: Context.DOWNLOAD_SERVICE is unavailable"
                val ex = IllegalArgumentException(infMsg)

                SCLog.e(TAG, infMsg, ex)
            }
        } else {
            // Request the permission
            PermissionHelper.requestPermissionsFromFragment(
                fragment,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                272
            )
        }
    }

    private fun notifyProgressFinished() {
        progressListener.onLoadingFinished()
    }

    //
    // DownloadListener
    //
    override fun onDownloadStart(
        url: String?, userAgent: String?, contentDisposition: String?,
        mediaType: String?,
        contentLength: Long
    ) {
        if (url == null) {
            SCLog.e(
                TAG, "onDownloadStart: url is null",
                IllegalArgumentException("onDownloadStart: url is null")
            )
        } else {
            var fileName: String = run {
                var result = ""

                // contentDisposition is the first priority used for file name
                val matcher: Matcher = filenamePattern.matcher(contentDisposition ?: "")
                if (matcher.find()) {
                    result = lastPathSegment(matcher.group(1) ?: "")
                }

                result
            }

            if (fileName.isBlank()) {
                // Otherwise guess the file name using the standard mechanism
                val guessedName: String = URLUtil.guessFileName(url, contentDisposition, SCMIMEType.PDF.value)
                fileName = guessedName
            }

            downloadFile(url, fileName)
        }

        notifyProgressFinished()
    }
}
