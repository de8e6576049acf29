/*
 * Runs a document-scanning flow and returns the captured pages to the caller as URIs in the result
 * intent. onCreate shows a tutorial dialog. The answer to that dialog, and to every later one,
 * comes back through onActivityResult and is dispatched on the ARG_DIALOG_REQUEST_CODE extra. Once
 * camera and storage permission are granted, the flow builds a document provider and a new
 * document, then hands scanning to DSWorkflow, whose fragments are shown through replaceFragment
 * on the navigation graph. Finishing converts the pages with PageUploadCollector and returns them
 * via onUris, while a path with zero pages ends as RESULT_CANCELED; the extras bundle rides along
 * on both results.
 */
package de.solsavia.meinesbk.ui.valvono

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.ui.setupActionBarWithNavController
import de.valvono.app.DSBaseFragment
import de.valvono.provider.document.DSDocumentProvider
import de.valvono.provider.document.DSDocumentProviderBuilder
import de.valvono.singleton.DSLogic
import de.valvono.singleton.DSWorkflow
import de.valvono.ui.CropFragment
import de.valvono.ui.ImageEditFragment
import de.valvono.ui.LiveScanFragment
import de.valvono.utils.DSToolbarHelper
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.valvono.storage.PageUploadCollector
import de.solsavia.meinesbk.valvono.storage.UriListCallback
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.permission.PermissionHelper
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.valvono.action.ValvonoImageCropFragment
import de.solsavia.meinesbk.ui.valvono.action.ValvonoImageEditFragment
import de.solsavia.meinesbk.ui.valvono.dialog.ValvonoTutorialDialogActivity
import de.solsavia.meinesbk.ui.online.AutoLogoutActivity

class ValvonoActivity : AutoLogoutActivity(), UriListCallback {

    /**
     * Set in onCreate by setupNavController; replaceFragment and navigateUp do nothing while it is
     * null.
     */
    private var navController: NavController? = null
    /**
     * Null until startDocumentCapture builds it; each helper that uses it either logs or counts
     * zero pages when it is missing.
     */
    private var documentProvider: DSDocumentProvider? = null
    /**
     * Read from ARGS_KEY_DOCUMENT_ALLOW_MULTIPLE_PAGES; only when true does onFinishRequested
     * offer the add-page dialog.
     */
    private var allowMultiplePages = false
    private var userManager: SCUserManager? = null
    private val documentProviderBuilder: DSDocumentProviderBuilder = DSDocumentProviderBuilder()
    /**
     * Passed to PageUploadCollector.convertDocumentPages; onCreate overwrites it from
     * ARGS_KEY_DOCUMENT_NAME, keeping this same default when absent.
     */
    private var documentName = "smartCapturedDocument"
    /**
     * Both must be granted before the tutorial leads straight into capture; the same array is
     * requested at runtime and checked for a rationale.
     */
    private val permissions =
            arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            )
    /**
     * Starts as a copy of the launch extras and may gain ARGS_KEY_SHOULD_AUTOLOGOUT; it is put
     * into the result intent on both cancel and success.
     */
    private var extras: Bundle = Bundle()

    /**
     * With at least one page this delegates to finishFlow, so captured pages are still returned;
     * only with zero pages or no provider does it cancel. finishFlow calls back here only when the
     * count is zero, so the two never alternate endlessly.
     */
    private fun finishOrCancel() {
        val pagesCount = documentProvider?.currentDocument()?.pagesCount ?: 0
        if (pagesCount > 0) {
            finishFlow()
            return
        }

        // The launching intent itself, carrying these extras, is sent back as the result.
        intent.putExtras(extras)

        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Needs documentProvider to be set first, as startDocumentCapture does; otherwise it only logs
     * an error.
     */
    private fun createNewDocument() {
        documentProvider?.run {
            val currentDocumentId = createDocument().id
            SCLog.d(TAG, "createNewDocument: with id $currentDocumentId")
            // The id is read from the freshly created document before cancelling the current
            // creation, then that id is made current.
            cancelCurrentDocumentCreation()
            setCurrentDocumentId(currentDocumentId)
        } ?: SCLog.e(TAG, "createNewDocument: documentProvider is not initialized")
    }

    /**
     * The fragment added last to the child fragment manager of the fragment in content_frame, the
     * container the navigation controller is looked up on.
     */
    private val topFragment: Fragment?
        get() {
            return supportFragmentManager.findFragmentById(R.id.content_frame)?.childFragmentManager?.fragments?.last()
        }

    /**
     * Removes every document the provider lists; finishWithFiles calls it before returning the
     * converted files.
     */
    private fun deleteAllCapturedDocuments() {
        documentProvider?.run {
            deleteDocumentList(documentList())
        }
                ?: SCLog.e(TAG, "deleteAllCapturedDocuments: documentProvider is not initialized")
    }

    /**
     * Forwards the press to the top DSBaseFragment but returns true only for
     * ValvonoImageEditFragment or ValvonoImageCropFragment, so for example a LiveScanFragment
     * receives the press yet it is reported as unhandled. No top fragment, or one of another type,
     * yields false.
     */
    private fun handleHardwareBack(): Boolean {
        topFragment?.let {
            return if (it is DSBaseFragment) {
                it.onHardwareBackPressed()
                it is ValvonoImageEditFragment || it is ValvonoImageCropFragment
            } else {
                false
            }
        }

        return false
    }

    /**
     * Zero pages or a missing provider fall back to finishOrCancel, which then cancels.
     */
    private fun finishFlow() {
        documentProvider?.run {
            if (currentDocument()?.pagesCount ?: 0 > 0) {
                val currentDocument = currentDocument()
                val pageList = pageListForDocumentWithId(currentDocument.id)
                // The activity implements UriListCallback, and its onUris passes the converted
                // file list on to finishWithFiles.
                val pagesCollector = PageUploadCollector(this@ValvonoActivity, this@ValvonoActivity)
                pagesCollector.convertDocumentPages(documentName, pageList.toList())
            } else {
                finishOrCancel()
            }
        }
            ?: run {
                SCLog.d(TAG, "finishFlow: documentProvider is not initialized")
                finishOrCancel()
            }
    }

    /**
     * Builds one ClipData holding every URI: the first one creates it through newRawUri labelled
     * with TAG, and the rest are added as items, so three files give one clip with three items. An
     * empty list leaves clipData null and still returns RESULT_OK.
     */
    private fun finishWithFiles(files: List<Uri>) {
        deleteAllCapturedDocuments()

        var clipData: ClipData? = null

        for (file in files) {
            if (clipData != null) {
                clipData.addItem(ClipData.Item(file))
            } else {
                clipData = ClipData.newRawUri(TAG, file)
            }
        }

        intent.putExtras(extras)
        intent.clipData = clipData

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    /**
     * Registers the toolbar found in initToolbar with the scanning library's toolbar helper.
     */
    override fun setupToolbar() {
        DSToolbarHelper.getInstance().setCurrentToolbar(mToolbar)
    }

    /**
     * Both overrides are empty, so requests to show or hide the home button have no effect in this
     * activity.
     */
    override fun hideHomeButton() {}

    override fun showHomeButton() {}

    /**
     * Every dialog is launched with REQUEST_CODE_DOCUMENT_CAPTURE and identifies itself with one
     * of the dialog codes in the ARG_DIALOG_REQUEST_CODE extra; REQUEST_CODE_CAMERA_PERMISSION
     * belongs only to the runtime permission request.
     */
    companion object {
        private const val TAG = "ValvonoActivity"
        private const val REQUEST_CODE_DOCUMENT_CAPTURE = 256
        private const val REQUEST_CODE_TUTORIAL_RESULT = 353
        private const val REQUEST_CODE_ADD_MORE_PAGES = 355
        private const val REQUEST_CODE_CAMERA_PERMISSION = 3
        private const val REQUEST_CODE_CAMERA_REQUEST_DIALOG = 357
        private const val REQUEST_CODE_DENIED_DIALOG = 358
        private const val REQUEST_CODE_PERMISSION_DIALOG = 359
    }

    /**
     * Runs after initToolbar, because setupActionBarWithNavController attaches to the support
     * action bar set there.
     */
    private fun setupNavController() {
        val controller = Navigation.findNavController(this, R.id.content_frame)
        navController = controller
        setupActionBarWithNavController(controller)
    }

    private fun initToolbar() {
        mToolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(mToolbar)
        setupToolbar()
    }

    /**
     * Positive re-shows the action bar hidden by showAddMorePagesDialog and adds another page; any
     * other answer finishes with the pages so far. Both run 500 ms later on the main looper.
     */
    private fun onAddPageDialogResult(resultCode: Int) {
        if (DialogResult.fromValue(resultCode) == DialogResult.POSITIVE) {
            Handler(Looper.getMainLooper()).postDelayed({
                supportActionBar.let { it?.show() }
                addPage()
            }, 500)
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                finishFlow()
            }, 500)
        }
    }

    /**
     * Whatever the dialog returned, the activity ends 500 ms later through finishOrCancel.
     */
    private fun onDialogCancelled(result: DialogResult?) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            finishOrCancel()
        }, 500)
    }

    /**
     * Positive starts the runtime request, whose outcome arrives in onRequestPermissionsResult;
     * any other answer ends the flow.
     */
    private fun onCameraRequestDialogResult(result: DialogResult) {
        if (result == DialogResult.POSITIVE) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                PermissionHelper.requestPermissions(this,
                        permissions,
                        REQUEST_CODE_CAMERA_PERMISSION)
            }, 500)
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                finishOrCancel()
            }, 500)
        }
    }

    /**
     * The activity ends in both cases, even right after opening the settings screen.
     */
    private fun onPermissionDialogResult(result: DialogResult) {
        if (result == DialogResult.POSITIVE) {
            PermissionHelper.openAppSettings(this)
        }

        finishOrCancel()
    }

    /**
     * Positive with both permissions already granted starts capture, positive without them asks
     * for the camera first, and anything else cancels.
     */
    private fun onTutorialDialogResult(resultCode: Int) {
        if (DialogResult.fromValue(resultCode) == DialogResult.POSITIVE) {
            if (PermissionHelper
                            .hasPermissions(this, *permissions)
            ) {
                startDocumentCapture()
            } else {
                showCameraRationale()
            }
        } else {
            cancel()
        }
    }

    private fun showCameraRationale() {
        showCameraRequestDialog()
    }

    /**
     * Hides the action bar and navigates to TranslucentFragment, kept on the back stack, before
     * the dialog opens; onAddPageDialogResult shows the bar again on a positive answer.
     */
    private fun showAddMorePagesDialog() {
        supportActionBar.let { it?.hide() }
        loadContentFragment(TranslucentFragment(), false, true)
        val arguments = DialogFactory.createAddPageDialog(null, this)

        startGuardedActivityForResult(Intent(this,
                    DialogActivity::class.java).apply {
                    putExtras(arguments)
                    putExtra("ARG_DIALOG_REQUEST_CODE",
                            REQUEST_CODE_ADD_MORE_PAGES)

                },
                REQUEST_CODE_DOCUMENT_CAPTURE)
    }

    /**
     * Shown after a denial when a rationale may still be shown; whatever its result,
     * onDialogCancelled ends the flow.
     */
    private fun showCameraDeniedDialog() {
        val title = getString(R.string.valvono_permission_required_dialog_title)
        val message = getString(R.string.camera_permission_denied_message)
        val positiveLabel = getString(R.string.common_ok)
        val arguments = DialogFactory.buildDialogBundle(null, title, message, positiveLabel, "", false)

        startGuardedActivityForResult(Intent(this,
                    DialogActivity::class.java).apply {
                    putExtras(arguments)
                    putExtra("ARG_DIALOG_REQUEST_CODE",
                            REQUEST_CODE_DENIED_DIALOG)

                },
                REQUEST_CODE_DOCUMENT_CAPTURE)
    }

    /**
     * Explains why the camera is needed before the runtime request; its answer goes to
     * onCameraRequestDialogResult.
     */
    private fun showCameraRequestDialog() {
        val title = getString(R.string.valvono_permission_required_dialog_title)
        val message = getString(R.string.camera_permission_request_message)
        val positiveLabel = getString(R.string.common_ok)
        val arguments =
                DialogFactory.buildDialogBundle(null, title, message, positiveLabel, "", false)

        startGuardedActivityForResult(Intent(this,
                    DialogActivity::class.java).apply {
                    putExtras(arguments)
                    putExtra("ARG_DIALOG_REQUEST_CODE",
                            REQUEST_CODE_CAMERA_REQUEST_DIALOG)
                },
                REQUEST_CODE_DOCUMENT_CAPTURE)
    }

    /**
     * Shown after a denial when no rationale may be shown; a positive answer opens the app
     * settings in onPermissionDialogResult.
     */
    private fun showPermissionRequiredDialog() {
        val title = getString(R.string.valvono_permission_required_dialog_title)
        val message = getString(R.string.valvono_permission_required_dialog_message)
        val positiveLabel = getString(R.string.valvono_permission_required_dialog_positive)
        val negativeLabel = getString(R.string.valvono_permission_required_dialog_negative)
        val arguments =
                DialogFactory.buildDialogBundle(null,
                        title,
                        message,
                        positiveLabel,
                        negativeLabel,
                        false)
        startGuardedActivityForResult(Intent(this,
                    DialogActivity::class.java).apply {
                    putExtras(arguments)
                    putExtra("ARG_DIALOG_REQUEST_CODE",
                            REQUEST_CODE_PERMISSION_DIALOG)

                },
                REQUEST_CODE_DOCUMENT_CAPTURE)
    }

    /**
     * The tutorial activity gets no dialog bundle, only the request code extra that routes its
     * result.
     */
    private fun showTutorialDialog() {
        supportActionBar.let { it?.hide() }
        startGuardedActivityForResult(Intent(this, ValvonoTutorialDialogActivity::class.java).apply {
                    putExtra("ARG_DIALOG_REQUEST_CODE",
                            REQUEST_CODE_TUTORIAL_RESULT)
                },
                REQUEST_CODE_DOCUMENT_CAPTURE)
    }

    /**
     * The current activity is set on DSLogic before every DSWorkflow call, here and in
     * showLiveScan2.
     */
    private fun addPage() {
        DSLogic.getInstance().currentActivity = this
        DSWorkflow.getInstance().onAddPage()
    }

    /**
     * Order matters: the provider is built before createNewDocument uses it, and the document
     * exists before live scanning starts.
     */
    private fun startDocumentCapture() {
        supportActionBar.let { it?.show() }
        documentProvider = documentProviderBuilder.createProvider()
        createNewDocument()
        showLiveScan2()
    }

    /**
     * The flag stored in extras travels with the result; when pages exist, finishOrCancel still
     * converts them and returns RESULT_OK.
     */
    override fun performLogout(logoutInfo: SCLogoutInformation) {
        extras.putBoolean("ARGS_KEY_SHOULD_AUTOLOGOUT", true)
        finishOrCancel()
    }

    fun cancel() {
        finishOrCancel()
    }

    private fun showLiveScan2() {
        DSLogic.getInstance().currentActivity = this
        DSWorkflow.getInstance().showLiveScan()
    }

    /**
     * Offers more pages only when multiple pages are allowed and fewer than 50 exist: 49 pages
     * shows the dialog, while 50 finishes at once. Without a provider the count is 0, so the
     * dialog appears.
     */
    fun onFinishRequested() {
        if (allowMultiplePages) {
            val pagesCount = documentProvider?.currentDocument()?.pagesCount ?: 0
            if (pagesCount < 50) {
                showAddMorePagesDialog()
                return
            }
        }

        finishFlow()
    }

    fun navigateUp() {
        navController?.navigateUp()
    }

    /**
     * Receives the converted file list requested by finishFlow and ends with RESULT_OK.
     */
    override fun onUris(fileList: List<Uri>) {
        finishWithFiles(fileList)
    }

    /**
     * Routes through replaceFragment, so only fragment types mapped there are shown.
     */
    override fun loadContentFragment(fragment: Fragment?,
            popBackStackBefore: Boolean,
            addToBackStack: Boolean) {
        replaceFragment(R.id.content_frame, fragment, popBackStackBefore, addToBackStack)
    }

    /**
     * With no data the code stays REQUEST_CODE_DOCUMENT_CAPTURE, which matches no branch, so
     * nothing happens; with data, the extra chooses the handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dialogs tell which of them finished through the request code extra
        when (data?.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode) ?: requestCode) {
            REQUEST_CODE_TUTORIAL_RESULT -> onTutorialDialogResult(resultCode)
            REQUEST_CODE_ADD_MORE_PAGES -> onAddPageDialogResult(resultCode)
            REQUEST_CODE_CAMERA_REQUEST_DIALOG -> onCameraRequestDialogResult(DialogResult.fromValue(
                    resultCode))
            REQUEST_CODE_DENIED_DIALOG -> onDialogCancelled(DialogResult.fromValue(requestCode))
            REQUEST_CODE_PERMISSION_DIALOG -> onPermissionDialogResult(DialogResult.fromValue(resultCode))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is set before the overlay, toolbar and nav host are looked up.
        setContentView(R.layout.activity_valvono)

        val view = findViewById<View>(ResourceIds.logoutOverlay)
        logoutOverlay = view

        sbkApplication()?.let {
            userManager = it.userManager
        }

        // Copied once so that the caller's extras come back with whichever result is sent.
        intent?.extras?.let {
            extras.putAll(it)
        }

        // The toolbar comes first, since the nav controller setup attaches to the action bar.
        initToolbar()
        setupNavController()

        documentName =
                intent.extras?.getString("ARGS_KEY_DOCUMENT_NAME",
                        "smartCapturedDocument")
                        ?: "smartCapturedDocument"

        allowMultiplePages =
                intent.extras?.getBoolean("ARGS_KEY_DOCUMENT_ALLOW_MULTIPLE_PAGES", false)
                        ?: false

        // The tutorial starts the whole flow; nothing is captured before its result arrives.
        showTutorialDialog()
    }

    /**
     * Home acts as back only when the top fragment implements BackNavigationListener;
     * handleHardwareBack then also requires a DSBaseFragment and returns false otherwise. A null
     * top fragment gets the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home ->
                {
                    topFragment.let {
                        if (it is BackNavigationListener) {
                            handleHardwareBack()
                        } else {
                            super.onOptionsItemSelected(item)
                        }
                    }
                }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A single denied permission counts as refusal; an empty grantResults contains no denial,
        // so it starts capture.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                // When a rationale may still be shown the denied dialog follows, otherwise the
                // settings dialog; either one is posted 250 ms later.
                if (PermissionHelper
                                .shouldShowRationale(this, this.permissions)
                ) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        showCameraDeniedDialog()
                    }, 250)
                } else {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        showPermissionRequiredDialog()
                    }, 250)
                }
            } else {
                startDocumentCapture()
            }
        }
    }

    /**
     * Maps the fragment's type to a navigation destination and navigates there; a null fragment,
     * an unmapped type or a missing nav controller leaves the screen unchanged.
     */
    override fun replaceFragment(containerViewId: Int,
            fragment: Fragment?,
            popBackStackBefore: Boolean,
            addToBackStack: Boolean) {
        SCLog.d(TAG, "replaceFragment: Action popBackStackBefore: $popBackStackBefore")
        fragment?.let {
            val navigationId = when (it) {
                is CropFragment -> R.id.cropFragment
                is LiveScanFragment -> R.id.liveScanFragment
                is ImageEditFragment -> R.id.imageEditFragment
                is TranslucentFragment -> R.id.translucentFragment
                else -> return
            }

            navController?.let { controller ->
                // Pops the current destination first when requested
                val navOptions = if (popBackStackBefore) {
                    // An inclusive popUpTo on the current id removes that destination before the
                    // new one is added; with no current destination, navOptions stays null.
                    controller.currentDestination?.let { destination ->
                        NavOptions.Builder().setPopUpTo(destination.id, true).build()
                    }
                } else {
                    null
                }
                controller.navigate(navigationId, null, navOptions)
            }
        }
    }
}
