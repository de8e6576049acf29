/*
 * Guards four password and keystore commands on the SDK's init state. When the SDK is
 * uninitialized, the secrets are zeroed, the result callback receives INVALID_STATE, and the error
 * listener receives the uninitialized-state code for the virtual device. Otherwise the command
 * goes to the native SDK and the secrets are zeroed once that call returns. On both paths the
 * caller's arrays are overwritten, so callers must not read or reuse them afterwards.
 */
package app.activation;

import astapi.CommandCallback;
import astapi.ConfigSource;
import astapi.PasswordOperations;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.InitState;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.Arrays;

public class PasswordCommands implements PasswordOperations {
   /**
    * The tag is built from SdkFacade, so log entries from this class appear under that class's
    * name.
    */
   private static final String LOG_TAG = Logger2.classTag(SdkFacade.class);
   private final SdkInterface sdk = new SdkInterface();
   private final SdkFacade stateProvider;
   CommandCallback resultCallback;
   ConfigSource errorListener;

   public PasswordCommands(SdkFacade stateProvider, CommandCallback resultCallback, ConfigSource errorListener) {
      this.stateProvider = stateProvider;
      this.resultCallback = resultCallback;
      this.errorListener = errorListener;
   }

   /**
    * Overwrites the array in place, so the secret does not stay in memory; a null array is
    * ignored.
    */
   protected static void wipe(byte[] secret) {
      if(secret != null) {
         Arrays.fill(secret, (byte)0);
      }

   }

   public void changePassword(byte[] oldPassword, byte[] newPassword) {
      if(this.stateProvider.getState() == InitState.UNINITIALIZED) {
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10317).newLine();
         wipe(oldPassword);
         wipe(newPassword);
         // The rejected path passes the fixed values -1 and 0 as the callback's two extra result
         // values, as openKeystore does.
         this.resultCallback.onChangePasswordResult(AstStatus.INVALID_STATE, -1, 0);
         ConfigSource listener = this.errorListener;
         AstDeviceType deviceType = AstDeviceType.VIRTUALDEVICE;
         SdkErrorCode error = SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED;
         listener.onError(deviceType, error.getCode());
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10318).newLine();
      } else {
         // Both arrays are wiped only after the SDK call returns, so the SDK receives the original
         // bytes; no result is returned from here.
         this.sdk.doChangePassword(oldPassword, newPassword);
         wipe(oldPassword);
         wipe(newPassword);
      }
   }

   public void openKeystore(byte[] password) {
      if (stateProvider.getState() == InitState.UNINITIALIZED) {
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10313).newLine();
         wipe(password);
         resultCallback.onOpenKeystoreResult(AstStatus.INVALID_STATE, -1, 0);
         ConfigSource listener = errorListener;
         AstDeviceType deviceType = AstDeviceType.VIRTUALDEVICE;
         SdkErrorCode error = SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED;
         listener.onError(deviceType, error.getCode());
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10314).newLine();
      } else {
         this.sdk.doOpenKeystorage(password);
         wipe(password);
      }
   }

   /**
    * Unlike changePassword and openKeystore, the rejected path reports only a status, with no
    * extra values.
    */
   public void resetPassword(byte[] password) {
      if(this.stateProvider.getState() == InitState.UNINITIALIZED) {
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10319).newLine();
         wipe(password);
         this.resultCallback.onResetPasswordResult(AstStatus.INVALID_STATE);
         ConfigSource listener = this.errorListener;
         AstDeviceType deviceType = AstDeviceType.VIRTUALDEVICE;
         SdkErrorCode error = SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED;
         listener.onError(deviceType, error.getCode());
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10320).newLine();
      } else {
         this.sdk.doResetPassword(password);
         wipe(password);
      }
   }

   public void setPassword(byte[] password) {
      if (stateProvider.getState() == InitState.UNINITIALIZED) {
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10315).newLine();
         wipe(password);
         resultCallback.onSetPasswordResult(AstStatus.INVALID_STATE);
         ConfigSource listener = errorListener;
         AstDeviceType deviceType = AstDeviceType.VIRTUALDEVICE;
         SdkErrorCode error = SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED;
         listener.onError(deviceType, error.getCode());
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10316).newLine();
      } else {
         this.sdk.doSetPassword(password);
         wipe(password);
      }
   }
}
