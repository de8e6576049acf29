/*
 * Logs each firmware-update callback and passes it on unchanged to a replaceable delegate, which
 * starts out as the listener given at construction. setDelegate swaps the target at any time, and
 * passing null restores the original listener instead of leaving no target. getBaseListener
 * exposes that original listener so callers can tell it apart from a temporary delegate.
 */
package app.activation;

import client.base.api.ast.sdk.UpdateListener;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;

public class ForwardingUpdateListener implements astapi.UpdateListener {
   private static final String LOG_TAG = Logger2.classTag(ForwardingUpdateListener.class);
   /**
    * Fixed at construction; this is the fallback that setDelegate(null) returns to.
    */
   private final UpdateListener baseListener;
   /**
    * Receives every forwarded callback and is changed only through setDelegate.
    */
   private UpdateListener delegate;


   public ForwardingUpdateListener(UpdateListener listener) {
      this.baseListener = listener;
      this.delegate = listener;
   }

   @Override
   public void onUpdateProgress(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
      Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10668).appendEnum(deviceType).appendMarkedInt(10669).appendEnum(updateStatus).appendMarkedInt(10670).newLine();
      this.delegate.onUpdateProgress(deviceType, updateStatus);
   }

   public UpdateListener getBaseListener() {
      return this.baseListener;
   }

   public void setDelegate(UpdateListener listener) {
      // Null means reset: the delegate goes back to the base listener rather than becoming null.
      this.delegate = listener == null ? this.baseListener : listener;
   }

   @Override
   public void onUpdateRequest(AstDeviceType deviceType, AstStatus status, String first, String second, AstUpdateType updateType, int value) {
      Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10674).appendEnum(deviceType).appendMarkedInt(10675).appendEnum(status).appendMarkedInt(10676).newLine();
      // All six arguments are forwarded unchanged, but only the device type and status go into the
      // log entry.
      this.delegate.onUpdateRequest(deviceType, status, first, second, updateType, value);
   }

   @Override
   public void onUpdateStep(AstDeviceType deviceType, AstUpdateStatus updateStatus) {
      Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10671).appendEnum(deviceType).appendMarkedInt(10672).appendEnum(updateStatus).appendMarkedInt(10673).newLine();
      this.delegate.onUpdateStep(deviceType, updateStatus);
   }
}
