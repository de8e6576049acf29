/*
 * Runs the login screen. It fills and checks the insurance number and password fields, enables the
 * login button only when both hold text, and hands the credentials to the hosting OfflineActivity
 * after checking the cached maintenance status and runtime permissions. On each resume it first
 * follows any pending navigation location from the link manager. When none applies, it reacts to
 * the last logout cause, which can open the fingerprint prompt or a logout dialog. Dialogs start
 * through launchIntentOnce with an ARG_DIALOG_REQUEST_CODE extra, and onActivityResult reads that
 * extra back to route fingerprint, logout and settings results. A shared biometric toggle is
 * disabled whenever a prompt, maintenance dialog or login starts, so the prompt cannot open twice
 * in a row.
 */
package de.solsavia.meinesbk.ui.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.TextInputLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.datamodel.common.LoginCredential
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.f.codec.FingerprintHelper
import de.solsavia.meinesbk.f.codec.ToggleState
import de.solsavia.meinesbk.f.lifecycle.Md5HashGenerator
import de.solsavia.meinesbk.permission.PermissionHelper
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.common.StringHelper
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutCause
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.helper.SCTextValidator
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.custom.AccessibilityClickableLinearLayout
import de.solsavia.meinesbk.ui.custom.AccessibilityClickableTextView
import de.solsavia.meinesbk.ui.custom.EditText
import de.solsavia.meinesbk.ui.custom.Switch
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.dialog.FingerprintPrompt
import de.solsavia.meinesbk.ui.dialog.maintenance.MaintenanceDialogActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import java.util.Locale

/**
 * Registers itself as the click listener for the info buttons, links and show-password label, and
 * as the TextWatcher for both input fields, so one onClick and one onTextChanged serve all of
 * them.
 */
class LoginFragment : BaseFragment(), View.OnClickListener, TextWatcher {

  /**
   * Assigned in onCreate only when the host activity is an OfflineActivity, so the fragment must
   * be hosted there. Otherwise the first isEnabled, enable or disable call throws because the
   * lateinit is unset.
   */
  private lateinit var biometricPromptManager: ToggleState
  private var backendConfiguration: SCBackendConfiguration? = null
  /**
   * These three lateinit managers come from the application in onCreate. If sbkApplication()
   * returns null they stay unset, and any later access throws.
   */
  private lateinit var maintenanceManager: SCMaintenanceManager
  private lateinit var linkManager: SCUniversalLinkManager
  private lateinit var userManager: SCUserManager
  /**
   * Starts true and turns false on the first focus of the insurance field. Because the fragment
   * instance outlives its view, onViewCreated reads it to keep plain-text input when the view is
   * rebuilt.
   */
  private var insuranceMasked = true

  /**
   * Launches the fingerprint dialog only when all three conditions hold: the toggle is enabled,
   * fingerprint permission is granted, and the biometric setting reports enabled. It then disables
   * the toggle so a later resume does not launch it again. The 289 extra makes onActivityResult
   * route the result to handleFingerprintResult.
   */
  fun showFingerprintPrompt() {
    SCLog.d("LoginFragment", "showFingerprintPrompt")
    if (biometricPromptManager.isEnabled) {
      // A new setting manager is built on each call from the app settings. If the application is
      // null the manager is null, the == true check fails, and nothing is launched.
      val biometricSettingManager = sbkApplication()?.let {
        SCBiometricSettingManagerImpl(
            it.appSettings,
            Md5HashGenerator()
        )
      }
      // With no context attached, the prompt is skipped and an error is logged instead.
      context?.let {
        if (FingerprintHelper.hasFingerprintPermission(it)) {
          if (biometricSettingManager?.isBiometricEnabled() == true) {
            val intent = Intent(context, FingerprintPrompt::class.java) // launch fingerprint dialog
            intent.putExtra("ARG_DIALOG_REQUEST_CODE", 289)
            launchIntentOnce(intent, 256)
            biometricPromptManager.disable()
          }
        }
      } ?: SCLog.e("LoginFragment", "showFingerprintPrompt: context is null!")
    }
  }

  /**
   * Dialogs are launched with a fixed code such as 256 or 257, and the real routing code travels
   * in the intent extra. When the returned data carries ARG_DIALOG_REQUEST_CODE, that value
   * replaces requestCode. For example, a logout dialog sent with 256 and extra 273 comes back as
   * 273 and re-enables the biometric toggle. With null data the system code stays, and 256 or 257
   * match no branch, so nothing happens.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Shadows the parameter with a var so the extra can override it.
    var requestCode = requestCode
    data?.let {
      requestCode = it.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode)
    }
    when (requestCode) {
      289 -> {
        handleFingerprintResult(DialogResult.fromValue(resultCode), data)
      }
      273 -> {
        biometricPromptManager.enable()
      }
      272 -> {
        val dialogResult = DialogResult.fromValue(resultCode)
        handleSettingsResult(dialogResult)
      }
    }
  }

  /**
   * Both info buttons open DialogActivity with code 257 and no routing extra, so closing them
   * triggers nothing in onActivityResult. Each help tap is also tracked with a German label
   * string.
   */
  override fun onClick(view: View?) {
    val viewId = view?.id
    when (viewId) {
      R.id.login_insurance_info_button -> {
        trackingManager()?.trackEvent(SCTrackingView.Login,
            SCTrackingEvent.LoginHelp,
            "Hilfe Versicherungsnummer")
        // This hint dialog shows a layout instead of text, so its title and button strings are
        // left empty.
        val bundle = DialogFactory.buildDialogBundleWithView(arguments, "", "",
            R.layout.layout_hint_insurance_number, "", "")
        val intent = Intent(context, DialogActivity::class.java)
        intent.putExtras(bundle)
        launchIntentOnce(intent, 257)
      }
      R.id.login_password_info_button -> {
        trackingManager()?.trackEvent(SCTrackingView.Login,
            SCTrackingEvent.LoginHelp,
            "Hilfe Passwort")

        val bundle = DialogFactory.buildDialogBundle(arguments, "",
            getString(R.string.dialog_user_hint_content_password))
        val intent = Intent(context, DialogActivity::class.java)
        intent.putExtras(bundle)
        launchIntentOnce(intent, 257)
      }
      R.id.login_register -> {
        navigateTo(R.id.registrationFragment)
      }
      R.id.login_password_forget -> {
        navigateTo(R.id.passwordForgetFragment)
      }
      R.id.login_text_show_password -> {
        val passwordEditText = requireView().findViewById<EditText>(ResourceIds.login_edit_password)

        // Toggles between masked and visible password and swaps the label text to match. Changing
        // the transformation method moves the cursor, so the selection is then reset to the end of
        // the text, or 0 when the text is null.
        if (passwordEditText.transformationMethod is PasswordTransformationMethod) {
          requireView().findViewById<TextView>(ResourceIds.login_text_show_password).setText(R.string.common_hide_password)
          passwordEditText.transformationMethod = HideReturnsTransformationMethod()
        } else {
          requireView().findViewById<TextView>(ResourceIds.login_text_show_password).setText(R.string.common_show_password)
          passwordEditText.transformationMethod = PasswordTransformationMethod()
        }
        // Move cursor to end of text
        passwordEditText.setSelection(requireView().findViewById<EditText>(ResourceIds.login_edit_password).text?.length
            ?: 0)
      }
      R.id.login_button_help -> {
        navigateTo(R.id.helpPopupFragment)
      }
    }
  }

  /**
   * Pulls the shared managers from the application, asks for an options menu and records a login
   * view hit on every creation of the fragment instance.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val application = sbkApplication()
    application?.let {
      backendConfiguration = it.backendConfiguration
      maintenanceManager = it.maintenanceManager
      linkManager = it.linkManager
      userManager = it.userManager
    }

    (activity as? OfflineActivity)?.let {
      // The toggle is the activity's sessionStore, so its state outlives this fragment and is
      // shared with the activity.
      biometricPromptManager = it.sessionStore
    }

    setHasOptionsMenu(true)
    trackingManager()?.trackView(SCTrackingView.Login)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menu_service, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_login, container, false)

  /**
   * Code 1 matches the request made in checkPermissionsAndLogin. Only a denied READ_PHONE_STATE
   * stops the login. For example, with permissions [WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE] and
   * grants [DENIED, GRANTED], the loop finds the phone permission granted and falls through to
   * performLogin.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                          grantResults: IntArray) {
    if (requestCode == 1) { // main idea: If one permission is rejected we show a
      // specific message for it
      for (i in permissions.indices) {
        if (Manifest.permission.READ_PHONE_STATE == permissions[i]) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { // The permission was denied
            // When a rationale may still be shown, the user only declined, so an explanatory
            // dialog appears. Otherwise the denial is permanent, and the settings dialog offers a
            // path to the app's system settings.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
              showPhonePermissionRationale()
            } else { // The permission was denied with the "Never ask again" check box so we need to
              // navigate the user to the settings for this app
              showPhonePermissionSettings()
            }
            return
          }
        }
      }
      // If the App didn't return already at this point the phone state permission has been granted
      performLogin()
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  /**
   * Runs on every resume, so the pending-link and logout-cause checks repeat each time the screen
   * returns. The biometric toggle and launchIntentOnce limit repeated dialogs.
   */
  override fun onResume() {
    super.onResume()
    handlePendingNavigation()
  }

  /**
   * Fires for edits in either field, since both register this watcher, so it rereads both fields
   * whichever one changed. Whitespace-only text counts as blank. The show-password label and an
   * enabled login button therefore need real characters, and the button needs them in both fields.
   */
  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    requireView().findViewById<TextView>(ResourceIds.login_text_show_password)
        .setVisibility(if (requireView().findViewById<EditText>(ResourceIds.login_edit_password).text.isNullOrBlank())
          View.GONE
        else
          View.VISIBLE)

    if (!requireView().findViewById<EditText>(ResourceIds.login_edit_password).text.isNullOrBlank() &&
        !requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).text.isNullOrBlank()) {
      updateLoginButton(true)
    } else {
      updateLoginButton(false)
    }
  }

  /**
   * Listeners are attached in setupViews before fillSavedInsuranceNumber, so filling the saved
   * number already runs onTextChanged and queues a button update. Queued posts run in order, so
   * the last one wins. SOFT_INPUT_ADJUST_RESIZE lets the keyboard shrink the layout instead of
   * covering it. assertLoginAvailability runs before onResume, so the toggle can be disabled
   * before handleLogoutCause tries the fingerprint prompt.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    setupViews()
    setupListeners()
    fillSavedInsuranceNumber()
    if (!insuranceMasked) {
      requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).inputType = InputType.TYPE_CLASS_TEXT
    }
    assertLoginAvailability()
  }


  // region Private

  private fun assertLoginAvailability() {
    // A non-null cached status means login is under maintenance and null means it is available.
    // The dialog carries extra 258, which no onActivityResult branch handles. Disabling the toggle
    // keeps the fingerprint prompt from opening over this dialog on the following resume.
    val status = maintenanceManager.getCachedStatus(SCMaintenanceFeature.Login)
    if (status != null) {
      SCLog.d("LoginFragment", "assertLoginAvailability: login is under maintenance")
      val bundle = DialogFactory.createMaintenanceDialog(
          null,
          status.message ?: "",
          status.feature.value,
          isCancelable = true
      )
      val intent = Intent(activity, MaintenanceDialogActivity::class.java)
      intent.putExtra("ARG_DIALOG_REQUEST_CODE", 258)
      intent.putExtras(bundle)
      launchIntentOnce(intent, 256)

      // Make sure biometrics are disabled here as well
      biometricPromptManager.disable()

    } else {
      SCLog.d("LoginFragment", "assertLoginAvailability: no maintenance for login")
    }
  }

  /**
   * Reads the saved number from app settings. A missing or blank value leaves the field untouched,
   * so whatever text it already holds stays.
   */
  private fun fillSavedInsuranceNumber() {
    sbkApplication()?.appSettings?.getString("de.solsavia.meinesbk.AUTOFIL_INSURANCE_NUMBER", null)?.also {
      if (it.isNotBlank()) {
        requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).setText(it)
      }
    }
  }

  /**
   * Clears the form for the next login: the password is emptied and masked again and the insurance
   * number goes back to the saved one, if any.
   */
  fun resetLoginForm() {
    view?.let { root ->
      root.findViewById<EditText>(ResourceIds.login_edit_password).setText("")
      root.findViewById<EditText>(ResourceIds.login_edit_password).transformationMethod = PasswordTransformationMethod()
      root.findViewById<TextView>(ResourceIds.login_text_show_password).setText(R.string.common_show_password)
      // The field is emptied before refilling, so with no saved number it ends up blank instead of
      // keeping the previous number. If there is no view, nothing is reset.
      root.findViewById<EditText>(ResourceIds.login_edit_insurance).setText("")
      fillSavedInsuranceNumber()
    }
  }

  /**
   * Only NONE leads to the fingerprint prompt. AUTOLOGOUT and SYSTEM open a dialog with routing
   * code 273, whose result re-enables the toggle without showing the prompt right away. Any other
   * cause is only logged.
   */
  private fun handleLogoutCause() {
    val logoutInformation = userManager.logoutInformation
    when (logoutInformation.cause) {
      SCLogoutCause.NONE -> showFingerprintPrompt()
      SCLogoutCause.AUTOLOGOUT -> {
        context?.let {
          showLogoutDialog(it, DialogFactory.createAutomaticLogoutDialog(null, it))
        }
      }
      SCLogoutCause.SYSTEM -> {
        context?.let {
          val bundle = DialogFactory.createLogoutSystemErrorDialog(
              logoutInformation.debugInfo,
              null,
              it
          )
          showLogoutDialog(it, bundle)
        }
      }
      else -> {
        SCLog.d("LoginFragment", "checkForDisplayingFingerprint: no action")
      }
    }
  }

  /**
   * Pending link navigation takes precedence over logout handling. Activation and password
   * confirmation targets receive the link URL under ARGS_KEY_URL. An unhandled location, or no
   * pending location at all, falls back to handleLogoutCause.
   */
  private fun handlePendingNavigation() {
    linkManager.nextLocationForPendingNavigationLocation(
        SCNavigationLocation.LOGIN,
        userManager
    )?.let {
      val destinationId: Int?
      var bundle: Bundle? = null
      when (it.location) {
        SCNavigationLocation.REGISTRATION -> destinationId = R.id.registrationFragment
        SCNavigationLocation.PASSWORD_FORGET -> destinationId = R.id.passwordForgetFragment
        SCNavigationLocation.REGISTRATION_ACTIVATION -> {
          destinationId = R.id.activationFragment
          bundle = Bundle()
          bundle.putString("ARGS_KEY_URL", it.urlAbsoluteString)
        }
        SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION -> {
          destinationId = R.id.passwordConfirmFragment
          bundle = Bundle()
          bundle.putString("ARGS_KEY_URL", it.urlAbsoluteString)
        }
        else -> destinationId = null
      }
      if (destinationId != null) {
        navigateTo(destinationId, bundle)
      } else {
        handleLogoutCause()
      }
    } ?: handleLogoutCause()
  }

  /**
   * Both permissions must already be granted to log in directly. Otherwise they are requested with
   * code 1, and onRequestPermissionsResult resumes the flow. With no activity, nothing happens.
   */
  private fun checkPermissionsAndLogin() {
    activity?.let {
      if (PermissionHelper.hasPermissions(it, Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.READ_PHONE_STATE)) {
        performLogin()
      } else {
        PermissionHelper.requestPermissionsFromFragment(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
            1)
      }
    }
  }

  /**
   * Posting delays navigation until the current callback finishes. If there is no view, the
   * navigation request is dropped.
   */
  private fun navigateTo(destinationId: Int, args: Bundle? = null) {
    // Navigation is posted to the view's message queue
    view?.post { NavHostFragment.findNavController(this).navigate(destinationId, args) }
  }

  /**
   * On POSITIVE, the stored credentials from LoginManager are written into the fields, and
   * performLogin reads them back from there. Otherwise the error code comes from the extras. Null
   * data yields null, and a missing key yields Bundle.getInt's default of 0, which matches no
   * branch. Code -100 shows an explanatory dialog, 10 only logs, and 5 re-enables the prompt.
   */
  private fun handleFingerprintResult(dialogResult: DialogResult, data: Intent?) {
    when (dialogResult) {
      DialogResult.POSITIVE -> {
        view?.findViewById<EditText>(ResourceIds.login_edit_insurance)?.setText(LoginManager.username)
        view?.findViewById<EditText>(ResourceIds.login_edit_password)?.setText(LoginManager.password)

        checkPermissionsAndLogin()
      }
      else -> {
        val errorCode = data?.extras?.getInt("ARGS_KEY_ERROR_CODE")
        when (errorCode) {
          -100 -> {
            val bundle = DialogFactory.buildDialogBundle(
                    arguments,
                    getString(R.string.error_biometric_changed_title),
                    getString(R.string.error_biometric_changed_message),
                    getString(R.string.common_ok),
                    "",
                    false
            )
            val intent = Intent(context, DialogActivity::class.java)
            intent.putExtras(bundle)
            launchIntentOnce(intent, 257)
          }
          10 -> {
            SCLog.d("LoginFragment",
                    "handleFingerprintCredentialsDialogResult: CANCELED BY USER")
          }
          5 -> {
            SCLog.d("LoginFragment",
                    "handleFingerprintCredentialsDialogResult: CANCELED")
            biometricPromptManager.enable()
            // The toggle must be enabled first, because showFingerprintPrompt returns at once when
            // it is disabled. The prompt then reopens after a 250 ms delay on the main looper.
            Handler(Looper.getMainLooper()).postDelayed({ showFingerprintPrompt() }, 250)
          }
        }
      }
    }
  }

  /**
   * Only a POSITIVE answer opens the system details screen for this app, addressed by a package:
   * URI built from the package name.
   */
  private fun handleSettingsResult(dialogResult: DialogResult) {
    if (dialogResult == DialogResult.POSITIVE) {
      context?.let {
        // Launch settings for this app if user clicked 'positive' button on dialog
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", it.packageName, null)
        intent.data = uri
        startActivity(intent)
      }
    }
  }

  private fun hideKeyboard() {
    ActionUtils.hideKeyboard(context)
  }

  /**
   * Joins both header strings with a space so a screen reader announces the welcome block as one
   * phrase.
   */
  private fun updateWelcomeDescription() {
    requireView().findViewById<LinearLayout>(ResourceIds.login_layout_welcome).contentDescription = getString(
        R.string.login_header_bold) + " " + getString(R.string.login_header_regular)
  }

  // endregion

  // region Views


  private fun setupViews() {
    // Underlines are added by OR-ing UNDERLINE_TEXT_FLAG into the existing paint flags, which
    // keeps any flags already set. The login button starts disabled and the show-password label
    // starts hidden until text arrives.
    requireView().findViewById<TextInputLayout>(ResourceIds.login_input_layout_insurance_number).typeface = Typeface.SANS_SERIF
    requireView().findViewById<TextInputLayout>(ResourceIds.login_input_layout_password).typeface = Typeface.SANS_SERIF
    requireView().findViewById<AccessibilityClickableTextView>(ResourceIds.login_password_forget).paintFlags =
        requireView().findViewById<AccessibilityClickableTextView>(ResourceIds.login_password_forget).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    requireView().findViewById<TextView>(ResourceIds.login_register_text).paintFlags =
        requireView().findViewById<TextView>(ResourceIds.login_register_text).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    requireView().findViewById<Button>(ResourceIds.login_button_help).paintFlags =
        requireView().findViewById<Button>(ResourceIds.login_button_help).paintFlags or Paint.UNDERLINE_TEXT_FLAG

    updateLoginButton(false)
    val userNameEditText = requireView().findViewById<EditText>(ResourceIds.login_edit_insurance)
    userNameEditText.addTextChangedListener(this)
    requireView().findViewById<EditText>(ResourceIds.login_edit_password).addTextChangedListener(this)
    requireView().findViewById<ImageView>(ResourceIds.login_insurance_info_button).setOnClickListener(this)
    requireView().findViewById<ImageView>(ResourceIds.login_password_info_button).setOnClickListener(this)
    requireView().findViewById<AccessibilityClickableLinearLayout>(ResourceIds.login_register).setOnClickListener(this)
    requireView().findViewById<AccessibilityClickableTextView>(ResourceIds.login_password_forget).setOnClickListener(this)
    requireView().findViewById<TextView>(ResourceIds.login_text_show_password).setOnClickListener(this)
    requireView().findViewById<TextView>(ResourceIds.login_text_show_password).visibility = View.GONE
    requireView().findViewById<TextView>(ResourceIds.login_text_show_password).text = getString(R.string.common_show_password)
    requireView().findViewById<Button>(ResourceIds.login_button_help).setOnClickListener(this)


    updateWelcomeDescription()
  }

  /**
   * The save-data switch only sends a tracking event for each state change; the switch value
   * itself is read later in performLogin.
   */
  private fun setupListeners() {
    requireView().findViewById<Switch>(ResourceIds.login_switch_save_data)
        .setOnCheckedChangeListener { _, isChecked ->
          if (isChecked) {
            trackingManager()?.trackEvent(SCTrackingView.Login, SCTrackingEvent.LoginSaveData,
                isChecked.toString())
          } else if (!isChecked) {
            trackingManager()?.trackEvent(SCTrackingView.Login, SCTrackingEvent.LoginSaveNoData,
                isChecked.toString())
          }
        }

    // On the first focus, when the input type is not yet plain text, the field switches to plain
    // text and is cleared, so a masked prefilled number has to be retyped. The soft keyboard is
    // then forced open.
    requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        insuranceMasked = false
        if (requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).inputType != InputType.TYPE_CLASS_TEXT) {
          requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).inputType = InputType.TYPE_CLASS_TEXT
          requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).setText("")
        }
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
      }
    }

    // Losing focus hides the show-password label, resets its text and masks the password again.
    // This also happens when submitCredentials moves focus to the container.
    requireView().findViewById<EditText>(ResourceIds.login_edit_password)
        .setOnFocusChangeListener { _, hasFocus ->
          if (hasFocus) {
            val visibility = if (requireView().findViewById<EditText>(ResourceIds.login_edit_password).text.isNullOrBlank())
              View.GONE
            else
              View.VISIBLE
            requireView().findViewById<TextView>(ResourceIds.login_text_show_password).visibility = visibility
          } else {
            requireView().findViewById<TextView>(ResourceIds.login_text_show_password).visibility = View.GONE
            requireView().findViewById<TextView>(ResourceIds.login_text_show_password).setText(R.string.common_show_password)

            // Re-mask the password
            requireView().findViewById<EditText>(ResourceIds.login_edit_password).transformationMethod = PasswordTransformationMethod()
          }
        }

    // Either the Enter key or the IME done action submits. Returning false lets the default editor
    // handling continue.
    requireView().findViewById<EditText>(ResourceIds.login_edit_password)
        .setOnEditorActionListener { _, actionId, event ->
          if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            submitCredentials()
          }
          false
        }

    requireView().findViewById<Button>(ResourceIds.login_button_login).setOnClickListener {
      submitCredentials()
    }

    // Tapping empty space in the container closes the keyboard.
    requireView().findViewById<LinearLayout>(ResourceIds.login_layout_container).setOnClickListener {
      hideKeyboard()
    }

  }

  /**
   * The insurance number is uppercased with the default locale before checking, so for example
   * "a123" becomes "A123". Empty fields and a failed SCTextValidator format check each show an
   * error dialog with code 257. Only a valid number clears focus, which re-masks the password, and
   * continues to the permission check.
   */
  private fun submitCredentials() {
    val userName = StringHelper.trimWhitespace(requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).text
        .toString()).uppercase(Locale.getDefault())
    val password = requireView().findViewById<EditText>(ResourceIds.login_edit_password).text.toString()

    if (userName.isEmpty() || password.isEmpty()) {
      // One field is empty
      val bundle = DialogFactory.buildDialogBundle(
              arguments,
              getString(R.string.error_login_title),
              getString(R.string.error_common_error_message)
      )

      val intent = Intent(context, DialogActivity::class.java)
      intent.putExtras(bundle)
      launchIntentOnce(intent, 257)

      SCLog.d("LoginFragment", "empty credentials")
    } else {
      // Check for valid insurance number
      val isValid = SCTextValidator.isValidInsuranceNumber(userName)

      if (!isValid) {
        val bundle = DialogFactory.buildDialogBundle(
                arguments,
                getString(R.string.error_login_title),
                getString(R.string.error_common_wrong_format)
        )

        val intent = Intent(context, DialogActivity::class.java)
        intent.putExtras(bundle)
        launchIntentOnce(intent, 257)

        SCLog.d("LoginFragment", "invalid credentials")
      } else {
        // Insurance number is okay. Remove focus.
        hideKeyboard()
        view?.findViewById<LinearLayout>(ResourceIds.login_layout_container)?.findFocus()?.clearFocus()
        view?.findViewById<LinearLayout>(ResourceIds.login_layout_container)?.requestFocus()

        checkPermissionsAndLogin()
      }
    }

  }

  /**
   * Maintenance is checked again at submit time, because the cached status can change after the
   * view was created. The fields are reread, and trim { it <= ' ' } strips leading and trailing
   * control characters and spaces before uppercasing. The toggle is disabled before login, and the
   * save-data switch state goes to the activity with the credentials.
   */
  private fun performLogin() {
    // Check for maintenance work.
    val status = maintenanceManager.getCachedStatus(SCMaintenanceFeature.Login)
    if (status != null) {
      val bundle = DialogFactory.buildDialogBundle(
              arguments,
              getString(R.string.error_login_unavailable),
              status.message ?: ""
      )

      val intent = Intent(context, MaintenanceDialogActivity::class.java)
      intent.putExtras(bundle)
      launchIntentOnce(intent, 257)
    } else {
      // No maintenance, go ahead.
      val userName =
          requireView().findViewById<EditText>(ResourceIds.login_edit_insurance).text.toString().trim { it <= ' ' }.uppercase(
              Locale.getDefault())
      val password = requireView().findViewById<EditText>(ResourceIds.login_edit_password).text.toString()

      val credentials = LoginCredential(userName, password)

      if (activity != null) {
        biometricPromptManager.disable()

        // Perform the login
        (activity as OfflineActivity).performLogin(credentials, requireView().findViewById<Switch>(ResourceIds.login_switch_save_data).isSwitchChecked())
      }
    }
  }

  /**
   * The button change is posted to the main looper, so it applies after the current callback. With
   * no context attached, the update is skipped.
   */
  private fun updateLoginButton(enabled: Boolean) {
    context?.let {
      Handler(Looper.getMainLooper()).post(LoginButtonStateUpdater(it, this,
          enabled))
    }
  }

  /**
   * Routing code 273 makes onActivityResult re-enable the biometric toggle when this dialog
   * closes.
   */
  private fun showLogoutDialog(context: Context, bundle: Bundle) {
    val intent = Intent(context, DialogActivity::class.java)
    intent.putExtra("ARG_DIALOG_REQUEST_CODE", 273)
    intent.putExtras(bundle)
    launchIntentOnce(intent, 256)
  }

  /**
   * A non-cancelable dialog with only an OK button. It has no routing extra, so its result is
   * ignored.
   */
  private fun showPhonePermissionRationale() {
    val bundle = DialogFactory.buildDialogBundle(arguments,
        getString(R.string.permission_required),
        getString(R.string.permission_phone_state),
        getString(R.string.common_ok), "",
        isCancelable = false)
    val intent = Intent(context, DialogActivity::class.java)
    intent.putExtras(bundle)
    launchIntentOnce(intent, 257)
  }

  /**
   * Routing code 272 sends the answer to handleSettingsResult, which opens the app settings on a
   * positive answer.
   */
  private fun showPhonePermissionSettings() {
    val bundle = DialogFactory.buildDialogBundle(arguments,
        getString(R.string.permission_required),
        getString(R.string.permission_phone_state_settings),
        getString(R.string.open_permission_settings), getString(R.string.common_ok), isCancelable = false)
    val intent = Intent(context, DialogActivity::class.java)
    intent.putExtra("ARG_DIALOG_REQUEST_CODE", 272)
    intent.putExtras(bundle)
    launchIntentOnce(intent, 256)
  }

  // endregion

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun afterTextChanged(s: Editable?) {}

  /**
   * Makes the action bar background transparent and clears its title for this screen.
   */
  override fun applyActionBarColor(activity: AppCompatActivity) {
    val actionBar = activity.supportActionBar
    // Set color to transparent
    val backgroundColor = ContextCompat.getColor(activity, android.R.color.transparent)
    actionBar?.setBackgroundDrawable(ColorDrawable(backgroundColor))
    actionBar?.title = ""
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object


  /**
   * Looks up the button through fragment.view when it runs, not when posted, so an update queued
   * after the view is destroyed does nothing. Each state sets a matching background, text color
   * and accessibility description together.
   */
  private class LoginButtonStateUpdater constructor(private val context: Context, private val fragment: LoginFragment, private val enabled: Boolean) : Runnable {
    override fun run() {
      val loginButton = fragment.view?.findViewById<Button>(ResourceIds.login_button_login)
      if (loginButton != null) {
        loginButton.isEnabled = enabled
        if (enabled) {
          loginButton.background = ContextCompat.getDrawable(context, R.drawable.button_bg_positive)
          loginButton.setTextColor(ContextCompat.getColor(context, R.color.commonWhite))
          loginButton.contentDescription = context.getString(R.string.accessibility_login_login_enabled)

        } else {
          loginButton.background = ContextCompat.getDrawable(context, R.drawable.button_bg_disabled)
          loginButton.setTextColor(ContextCompat.getColor(context, R.color.grey_dark))
          loginButton.contentDescription = context.getString(R.string.accessibility_login_login_disabled)
        }
      }
    }
  }
}
