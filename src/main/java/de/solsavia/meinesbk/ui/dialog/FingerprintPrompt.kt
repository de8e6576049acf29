/*
 * Runs a dialog activity that stores the logged-in user's credentials encrypted behind a
 * fingerprint, or reads them back after a fingerprint match. onCreate picks the mode from the
 * request code in the intent extras. showFingerprintPrompt then prepares the AndroidKeyStore key
 * and an AES/CBC cipher in encrypt or decrypt mode, and half a second later authenticate hands
 * that cipher to the fingerprint sensor. On success the now-authorized cipher either encrypts the
 * pending credentials or decrypts the stored ones. The IV, the ciphertext and the retry count are
 * kept in settingsStore. One shared cancellationSignal links the back button, lockout handling and
 * finishWithError to the sensor callback.
 */
package de.solsavia.meinesbk.ui.dialog

import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.datamodel.common.LoginCredential
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.f.codec.FingerprintHelper
import de.solsavia.meinesbk.f.codec.HexBinary
import de.solsavia.meinesbk.f.codec.PasswordManager
import de.solsavia.meinesbk.security.cipher.CipherWrapper
import de.solsavia.meinesbk.f.lifecycle.Md5HashGenerator
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.logic.biometric.exception.FingerprintManagerException
import de.solsavia.meinesbk.logic.biometric.exception.FingerprintPromptException
import de.solsavia.meinesbk.logic.biometric.exception.FingerprintPromptExceptionType
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManager
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.persistance.settings.SCAndroidSettingsStore
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.TextView
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class FingerprintPrompt : BaseDialogActivity(), View.OnClickListener {
  private lateinit var settingsStore: SCAndroidSettingsStore
  private lateinit var biometricSettingManager: SCBiometricSettingManager
  /**
   * Set only by beginCredentialEncryption and read once a fingerprint matches in create mode;
   * while it is null, encryptAndSaveCredentials does nothing.
   */
  private var pendingCredentials: LoginCredential? = null
  private var keyStore: KeyStore? = null
  /**
   * Stays null until the user presses back or the cancel button. The callback uses it to tell a
   * user cancel from a cancel by the system, which both arrive as FINGERPRINT_ERROR_CANCELED.
   */
  private var cancelErrorCode: Int? = null
  /**
   * Stays -1 until onCreate reads the extras. If the extras lack the key, getInt gives 0, which
   * matches neither request constant, so no prompt starts.
   */
  private var requestCode: Int = -1
  /**
   * Created once and never replaced, so after any cancel it stays canceled for the rest of this
   * activity.
   */
  private var cancellationSignal = CancellationSignal()

  /**
   * Each failure path ends the dialog through finishWithError with a code. Only a non-null cipher
   * goes on to the delayed authenticate step.
   */
  private fun showFingerprintPrompt(cipherMode: Int) {
    SCLog.d(TAG, "showFingerprintPrompt:")

    if (!FingerprintHelper.isFingerprintUsable(this)) {
      SCLog.e(
        TAG,
        "showFingerprintPrompt: fingerprint unavailable",
        FingerprintPromptException(FingerprintPromptExceptionType.FINGERPRINT_NOT_AVAILABLE)
      )
      finishWithError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS)

      return
    }

    // initialize keystore
    if (!initKeyStore()) {
      SCLog.e(
        TAG,
        "showFingerprintPrompt: could not init key store",
        FingerprintPromptException(FingerprintPromptExceptionType.KEYSTORE_CAN_NOT_INITIALIZED)
      )
      finishWithError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS)

      return
    }

    // Any exception other than key invalidation, such as a missing algorithm or an unreadable key,
    // is reported as FINGERPRINT_ERROR_UNABLE_TO_PROCESS.
    val cipher = try {
      createCipher(cipherMode)
    } catch (e: KeyPermanentlyInvalidatedException) {
      SCLog.e(TAG, "showFingerprintPrompt: key invalidated", e)
      // remove and disable fingerprint, set error code Keys permanently invalidated
      removeSavedIv()
      biometricSettingManager.removeBiometric()
      finishWithError(KEY_PERMANENTLY_INVALIDATED)

      return
    } catch (e: Exception) {
      SCLog.e(TAG, "showFingerprintPrompt: failed to create cipher", e)
      finishWithError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS)

      return
    }

    if (cipher != null) {
      SCLog.d(TAG, "showFingerprintPrompt: showing prompt")
      // The runnable keeps a reference to this activity. It calls authenticate on the main looper
      // after the delay.
      val cipherWrapper = CipherWrapper(cipher)
      // start authentication after a short delay (500ms)
      Handler(Looper.getMainLooper()).postDelayed(AuthenticateRunnable(cipherWrapper, this, cipher), 500)
    } else {
      SCLog.e(
        TAG,
        "showFingerprintPrompt: cipher not initialized",
        FingerprintPromptException(FingerprintPromptExceptionType.CIPHER_NOT_INITIALIZED)
      )
      finishWithError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS)

      return
    }
  }

  @Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    UnrecoverableKeyException::class,
    NoSuchPaddingException::class
  )
  /**
   * Gets the key from the keystore loaded in initKeyStore and returns null when the keystore, key
   * or IV is missing. The caller treats null as CIPHER_NOT_INITIALIZED. Because the key requires
   * user authentication, the cipher is only usable after the sensor authorizes it through the
   * CryptoObject.
   */
  private fun createCipher(cipherMode: Int): Cipher? {
    // keystore initialized in initKeyStore()
    val cipher = Cipher.getInstance(
      KeyProperties.KEY_ALGORITHM_AES + "/"
        + KeyProperties.BLOCK_MODE_CBC + "/"
        + KeyProperties.ENCRYPTION_PADDING_PKCS7
    )

    var pass = false

    if (keyStore != null) {
      val key = keyStore!!.getKey(BIOMETRIC_AUTH_KEY, null) as? SecretKey

      if (key != null) {
        // Encryption lets the cipher pick a fresh IV, which is stored right away. The ciphertext
        // written later can then be decrypted with the same IV.
        if (cipherMode == Cipher.ENCRYPT_MODE) {
          cipher.init(cipherMode, key)
          val iv = cipher.iv

          saveIv(iv)
          pass = true
        } else { // decryption needs the stored initialization vector
          val iv = getSavedIv()

          if (iv != null) {
            cipher.init(cipherMode, key, IvParameterSpec(iv))
            pass = true
          } else {
            SCLog.e(TAG, "createCipher: initialize vectors are null")
          }
        }
      } else {
        SCLog.e(TAG, "createCipher: can't get authentication key from keystore")
      }
    } else {
      SCLog.e(TAG, "createCipher: cipher wasn't initialized because keystore isn't initialized")
    }

    return if (!pass) {
      null
    } else {
      cipher
    }
  }

  /**
   * Builds the spec for an AES key under BIOMETRIC_AUTH_KEY for encrypt and decrypt, with CBC and
   * PKCS7 to match the transformation in createCipher. setUserAuthenticationRequired(true) makes
   * the keystore refuse cipher use until a fingerprint is verified.
   */
  private fun buildKeyGenParameterSpec(): KeyGenParameterSpec {
    val builder: KeyGenParameterSpec.Builder = KeyGenParameterSpec.Builder(
      BIOMETRIC_AUTH_KEY, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
    )
      .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
      .setUserAuthenticationRequired(true)
      .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
    val ret = builder.build()
    return ret
  }

  /**
   * Reports a failure to the caller as a NEGATIVE result with errorCode under ARGS_KEY_ERROR_CODE,
   * then finishes the activity.
   */
  private fun finishWithError(errorCode: Int) {
    resultExtras.putInt(ARGS_KEY_ERROR_CODE, errorCode)
    intent.putExtras(resultExtras)
    setResult(DialogResult.NEGATIVE.value, intent)
    finishWithTransition()

    // The sensor is cancelled 250 ms after the finish, posted to the main looper. If a listen is
    // active, the callback can still get FINGERPRINT_ERROR_CANCELED after this.
    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
      override fun run() {
        // cancel on the ui thread
        cancellationSignal.cancel()
      }
    }, 250)
  }

  /**
   * The IV is stored as a hex string, and null means none was saved. initKeyStore also reads its
   * presence to decide whether a key already exists.
   */
  private fun getSavedIv(): ByteArray? {
    val serializedIv = settingsStore.getString(LAST_USED_IV_SHARED_PREF_KEY, null)

    return if (serializedIv != null) {
      HexBinary.parseHex(serializedIv)
    } else {
      null
    }
  }

  private fun getEncryptedPassword(): String? =
    settingsStore.getString(ENCRYPTED_PASS_SHARED_PREF_KEY)

  /**
   * Returns false, after already calling finishWithError, if any Throwable occurs. The keystore
   * must be loaded with load(null) before getKey works in createCipher.
   */
  private fun initKeyStore(): Boolean {
    SCLog.d(TAG, "initKeyStore:")

    return try {
      keyStore = KeyStore.getInstance("AndroidKeyStore")

      if (keyStore != null) {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyStore!!.load(null)

        // The key is generated only when no IV is stored. A saved IV is taken to mean a key was
        // generated earlier under BIOMETRIC_AUTH_KEY.
        val iv = getSavedIv()

        if (iv != null) {
          SCLog.d(TAG, "initKeyStore: found IV")
        } else {
          // no stored IV => generate a new key
          SCLog.d(TAG, "initKeyStore: generate new IV")

          keyGenerator.init(buildKeyGenParameterSpec())
          keyGenerator.generateKey()
        }
      }

      true
    } catch (t: Throwable) {
      SCLog.e(TAG, "initKeyStore: failed do init key store", t)
      finishWithError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS)

      false
    }
  }

  private fun removeSavedIv() {
    settingsStore.edit().remove(LAST_USED_IV_SHARED_PREF_KEY).apply()
  }

  /**
   * When no encrypted password is stored, or it is blank, nothing is shown and no result is set
   * here.
   */
  private fun showPromptIfPasswordSaved() {
    val encryptedPassword = getEncryptedPassword()

    if (encryptedPassword.isNullOrBlank()) {
      return
    }

    showFingerprintPrompt(Cipher.DECRYPT_MODE)
  }

  /**
   * Each early return leaves the dialog open without a result. Only an IOException is turned into
   * an error result.
   */
  private fun decryptCredentials(cryptoObject: FingerprintManagerCompat.CryptoObject) {
    try {
      val encryptedPassword = getEncryptedPassword() ?: return

      // decrypt the saved credentials with this cipher
      val cipher = cryptoObject.cipher ?: return
      val decrypted = PasswordManager.decryptPassword(cipher, encryptedPassword) ?: return
      val loginCredential = SCJson.decodeFromString(LoginCredential.serializer(), decrypted)

      // The decrypted JSON, the same shape encryptAndSaveCredentials writes, becomes the active
      // login credential before the POSITIVE result.
      LoginManager.setLoginCredential(loginCredential)

      setResult(DialogResult.POSITIVE.value, intent)
      finishWithTransition()
    } catch (e: IOException) {
      SCLog.e(TAG, "getPassword: failed to decrypt", e)
      finishWithError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS)
    }
  }

  /**
   * Note the argument order of put: value first, then key.
   */
  private fun saveEncryptedPassword(password: String) {
    settingsStore.edit().put(password, ENCRYPTED_PASS_SHARED_PREF_KEY).apply()
  }

  /**
   * If HexBinary.toHex returns null, no IV is written for this encryption.
   */
  private fun saveIv(iv: ByteArray) {
    val serializedIv = HexBinary.toHex(iv)

    if (serializedIv != null) {
      settingsStore.edit().put(serializedIv, LAST_USED_IV_SHARED_PREF_KEY).apply()
    }
  }

  /**
   * The message goes into the view with id fingerprint_dialog_touch_icon, which is made visible,
   * while fingerprint_dialog_status is hidden.
   */
  private fun showStatusMessage(message: String) {
    findViewById<TextView?>(R.id.fingerprint_dialog_touch_icon)?.setText(message)
    findViewById<TextView?>(R.id.fingerprint_dialog_touch_icon)?.setVisibility(View.VISIBLE)
    findViewById<TextView?>(R.id.fingerprint_dialog_status)?.setVisibility(View.GONE)
  }

  /**
   * In case we already exceeded our retry limit we do not display the prompt again.
   *
   * @param cipherWrapper CipherWrapper
   */
  private fun authenticate(cipherWrapper: CipherWrapper) {
    // This check runs again when the delayed runnable fires. When the limit is already reached,
    // which onCreate may already have shown, no listening starts.
    if (!FingerprintHelper.canRetry(settingsStore)) {
      SCLog.d(TAG, "authenticate: canceled fingerprint init cause of too many retries")

      return
    }

    val fingerprintManager = FingerprintManagerCompat.from(this)

    val authenticationCallback: FingerprintManagerCompat.AuthenticationCallback =
      object : FingerprintManagerCompat.AuthenticationCallback() {
        // Set when onAuthenticationFailed reaches the retry limit, so the cancel that follows is
        // reported as FINGERPRINT_MAX_RETRIES and not logged as an error.
        private var lockedOut = false

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
          super.onAuthenticationError(errorCode, errString)

          // Errors are logged unless this is the lockout cancel or the user cancelled.
          if (!lockedOut) {
            // error display only on errors which are not cancellations by user
            if (cancelErrorCode == null || cancelErrorCode != FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
              SCLog.e(TAG, "showFingerprintPrompt#onAuthenticationError:", FingerprintManagerException(errorCode, errString))
            }
          }

          when (errorCode) {
            // A hardware lockout counts as a retry and stops listening. The dialog finishes with
            // FINGERPRINT_LOCKOUT only while canRetry is still true; otherwise it stays open
            // showing errString.
            FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> {
              FingerprintHelper.incrementRetryCount(settingsStore)
              cancellationSignal.cancel()

              showStatusMessage(java.lang.String.valueOf(errString))

              if (FingerprintHelper.canRetry(settingsStore)) {
                finishWithError(FINGERPRINT_LOCKOUT)
              }
            }
            else -> if (lockedOut && errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
              // Example: a failed match reaches the limit, so lockedOut is set and the signal
              // cancelled. The resulting CANCELED error lands here and returns
              // FINGERPRINT_MAX_RETRIES.
              finishWithError(FINGERPRINT_MAX_RETRIES)
            } else {
              // Example: the user taps cancel, so onBackPressed sets cancelErrorCode to
              // USER_CANCELED and cancels the signal. The sensor answers with CANCELED, and this
              // branch returns USER_CANCELED.
              if (cancelErrorCode != null && cancelErrorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED && errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) { // cancellation was done by user
                finishWithError(FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED)
              } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                // cancellation was done by fingerprint manager or fingerprint hardware
                finishWithError(errorCode)
              } else { // something happened but fingerprint does not have to terminate
                // Any other error code only updates the status text, and the dialog stays open.
                showStatusMessage(java.lang.String.valueOf(errString))
              }
            }
          }
        }

        // Each non-matching finger increments the persisted retry count. When canRetry turns
        // false, listening is cancelled and the final result comes through onAuthenticationError.
        override fun onAuthenticationFailed() {
          super.onAuthenticationFailed()
          FingerprintHelper.incrementRetryCount(settingsStore)

          if (!FingerprintHelper.canRetry(settingsStore)) {
            SCLog.d(TAG, "onAuthenticationFailed: 5 retries failed")

            lockedOut = true
            cancellationSignal.cancel()
          } else {
            val output: String = getString(R.string.dialog_biometric_prompt_wrong_biometric)

            showStatusMessage(output)
          }
        }

        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
          super.onAuthenticationHelp(helpCode, helpString)
          showStatusMessage(java.lang.String.valueOf(helpString))
        }

        // A match resets the retry count. The CryptoObject's cipher is now authorized by the
        // keystore and is used according to requestCode; a null CryptoObject leaves the dialog
        // open.
        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
          super.onAuthenticationSucceeded(result)
          FingerprintHelper.resetRetryCount(settingsStore)

          val cryptoObject = result?.cryptoObject
          if (cryptoObject != null) {
            when (requestCode) {
              ARG_DIALOG_CREATE_FINGERPRINT_REQUEST -> encryptAndSaveCredentials(cryptoObject)
              ARG_DIALOG_AUTHENTICATE_FINGERPRINT_REQUEST -> decryptCredentials(cryptoObject)
            }
          }
        }
      }

    // The CryptoObject binds the cipher from createCipher to this authentication. The shared
    // signal lets back, lockout and finishWithError stop it.
    fingerprintManager.authenticate(
      cipherWrapper.getCryptoObject(),
      0,
      cancellationSignal,
      authenticationCallback,
      null
    )
  }

  /**
   * The credentials are serialized to JSON and encrypted with the IV already saved in
   * createCipher. Saving the ciphertext and then the POSITIVE result happen only if every step
   * produced a value.
   */
  private fun encryptAndSaveCredentials(cryptoObject: FingerprintManagerCompat.CryptoObject) {
    if (pendingCredentials == null) {
      return
    }

    val serializedCredentials = SCJson.encodeToString(LoginCredential.serializer(), pendingCredentials ?: return)
    val cipher = cryptoObject.cipher ?: return
    val encrypted = PasswordManager.encryptPassword(cipher, serializedCredentials) ?: return

    saveEncryptedPassword(encrypted)

    setResult(DialogResult.POSITIVE.value, intent)
    finishWithTransition()
  }

  /**
   * The credentials must be stored before the prompt, because they are read only after the
   * fingerprint matches.
   */
  private fun beginCredentialEncryption(credential: LoginCredential) {
    pendingCredentials = credential

    showFingerprintPrompt(Cipher.ENCRYPT_MODE)
  }

  /**
   * First press: cancelErrorCode becomes USER_CANCELED and, if listening, the signal is cancelled
   * so the callback delivers the result. If the signal was already cancelled, for example by the
   * lockout check in onCreate, the dialog finishes directly.
   */
  override fun onBackPressed() {
    // on back we cancel the prompt and report a user cancellation

    if (cancelErrorCode == null) {
      // case: user touched our custom cancel button or pressed back
      cancelErrorCode = FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED
    }

    if (cancellationSignal.isCanceled) {
      finishWithError(cancelErrorCode!!)
    } else {
      cancellationSignal.cancel()
    }
  }

  /**
   * Both the transparent background and the cancel button are wired to this listener.
   */
  override fun onClick(v: View?) {
    val viewId = v?.id

    // clicks on the transparent background are consumed without action
    if (viewId != null && viewId == R.id.fingerprint_dialog_button_cancel) {
      // also treat custom cancel button like back
      onBackPressed()
    }
  }

  override fun onDestroy() {
    // stop listening on the sensor when the activity goes away
    cancellationSignal.cancel()
    super.onDestroy()
  }

  /**
   * The settings store must be set before biometricSettingManager and every retry check that reads
   * it.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_fragment_fingerprint)

    val application = sbkApplication()
    if (application != null) {
      // settingsStore is assigned only when sbkApplication() returns non-null, and the lateinit
      // read on the next line depends on it.
      settingsStore = application.appSettings
    }
    backEnabled = false // disables default back action
    biometricSettingManager = SCBiometricSettingManagerImpl(settingsStore, Md5HashGenerator())

    findViewById<FrameLayout?>(R.id.fingerprint_dialog_transparent)?.setOnClickListener(this)
    findViewById<Button?>(R.id.fingerprint_dialog_button_cancel)?.setOnClickListener(this)
    findViewById<Button?>(R.id.fingerprint_dialog_button_cancel)?.setText(R.string.common_cancel)

    // abort if retry limit reached, e.g. if user already had 5 tries when the prompt is shown
    if (!FingerprintHelper.canRetry(settingsStore)) {
      // When the limit is already reached, the lockout text is shown and the signal cancelled, so
      // a back press finishes at once with USER_CANCELED.
      val out = getString(R.string.dialog_biometric_prompt_lockout)

      showStatusMessage(out)
      cancellationSignal.cancel()
    }

    if (intent.extras != null) {
      // The create flow encrypts the current LoginManager username and password. The authenticate
      // flow prompts only when an encrypted password is already stored.
      requestCode = intent.extras!!.getInt(ARG_DIALOG_REQUEST_CODE)

      // start the flow for the requested mode
      when (requestCode) {
        ARG_DIALOG_CREATE_FINGERPRINT_REQUEST -> beginCredentialEncryption(
          LoginCredential(
            LoginManager.username,
            LoginManager.password
          )
        )
        ARG_DIALOG_AUTHENTICATE_FINGERPRINT_REQUEST -> showPromptIfPasswordSaved()
      }
    }
  }

  /**
   * Defers authenticate so it runs from the main looper after the post delay.
   */
  private class AuthenticateRunnable(
    private val cipherWrapper: CipherWrapper,
    private val prompt: FingerprintPrompt,
    @Suppress("UNUSED_PARAMETER") private val cipher: Cipher
  ) : Runnable {

    override fun run() {
      prompt.authenticate(cipherWrapper)
    }
  }

  companion object {
    private const val TAG = "FingerprintPrompt"
    /**
     * Alias of the AndroidKeyStore entry shared by key generation and getKey.
     */
    private const val BIOMETRIC_AUTH_KEY = "de.solsavia.meinesbk.helper.biometric.AUTHENTICATION_KEY"
    private const val ARGS_KEY_ERROR_CODE = "ARGS_KEY_ERROR_CODE"
    private const val ARG_DIALOG_REQUEST_CODE = "ARG_DIALOG_REQUEST_CODE"
    /**
     * Settings keys for the hex IV and the encrypted credentials. The two must stay paired for
     * decryption to work.
     */
    private const val LAST_USED_IV_SHARED_PREF_KEY = "LAST_USED_IV_SHARED_PREF_KEY"
    private const val ENCRYPTED_PASS_SHARED_PREF_KEY = "ENCRYPTED_PASS_SHARED_PREF_KEY"
    /**
     * Request codes the caller passes under ARG_DIALOG_REQUEST_CODE. Any other value starts no
     * prompt.
     */
    private const val ARG_DIALOG_CREATE_FINGERPRINT_REQUEST = 288
    private const val ARG_DIALOG_AUTHENTICATE_FINGERPRINT_REQUEST = 289
    /**
     * Extra result codes written under ARGS_KEY_ERROR_CODE next to the platform FingerprintManager
     * error codes.
     */
    private const val KEY_PERMANENTLY_INVALIDATED = -100
    private const val FINGERPRINT_LOCKOUT = -101
    private const val FINGERPRINT_MAX_RETRIES = 7
  }
}
