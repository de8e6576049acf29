/*
 * Sits between the SDK and the app's callback: each forwarding method writes one log entry through
 * Logger2 and then makes the same call on activeListener with the arguments unchanged.
 * activeListener starts as the constructor's delegate and can be swapped with setActiveListener,
 * which falls back to the delegate on null. The alias methods reportError, reportDeviceError,
 * reportBlockedUrl, onReactivationEnd and getConfigParameter route into the canonical methods.
 * onError and onSecurityAlert translate into onAlert and onReport, so each of their events is
 * logged twice but delivered once. Byte arrays, message and confirmation texts and information
 * objects never appear in the entries.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import com.selrira.midapp.ast.api.enums.AstCheckPinReason;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmationType;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstMessageType;
import com.selrira.midapp.ast.api.enums.AstPinReason;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertySynchronizationDirection;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.util.List;

import app.activation.ErrorSource;
import app.activation.Logger2;
import client.sdk.api.app.callback.ConfigSource;

/**
 * Wraps a delegating implementation of {@link ConfigSource}, logging each method invocation before
 * forwarding it to the delegate.
 */
public class LoggingSdkCallback implements ConfigSource, app.sdk.core.api.client.ConfigSource,
    client.base.app.api.callbacks.ConfigSource, client.base.api.ast.core.ConfigSource,
    core.bridge.api.app.services.ErrorListener, astapi.ConfigSource {

  /**
   * Tag computed once from the class and passed to every beginEntry call here, so all entries of
   * this wrapper share one tag.
   */
  private static final String logTag = Logger2.classTag(LoggingSdkCallback.class);

  /**
   * The listener given at construction; it is never replaced and is the fallback whenever
   * setActiveListener receives null.
   */
  private final ConfigSource delegate;
  /**
   * Target of every forwarded call; it starts as delegate, and setActiveListener puts delegate
   * back in place of null.
   */
  private ConfigSource activeListener;

  /**
   * No null check: a null delegate is stored as is, and the first forwarded call then writes its
   * log entry and throws NullPointerException when it reaches the listener.
   */
  public LoggingSdkCallback(final ConfigSource delegate) {
    this.delegate = delegate;
    this.activeListener = this.delegate;
  }

  @Override
  public void onGetPropertyEnd(AstDeviceType device, AstStatus operationStatus,
      byte[] propertyValue,
      AstPropertyType propertyType, int offset, int totalSize) {
    // The entry records device and status between marker numbers but leaves out propertyValue,
    // propertyType, offset and totalSize, which only the listener receives.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10218)
        .appendEnum(device)
        .appendMarkedInt(10219)
        .appendEnum(operationStatus)
        .appendMarkedInt(10220).newLine();
    // Logging comes before forwarding in every method, so an entry exists even if the listener
    // throws.
    activeListener
        .onGetPropertyEnd(device, operationStatus, propertyValue, propertyType, offset, totalSize);
  }

  @Override
  public void onInfoHardwareTransactionEnd() {
    // Events without arguments log just a marker, so the entry shows only that the call happened.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10243)
        .newLine();
    activeListener.onInfoHardwareTransactionEnd();
  }

  @Override
  public void onRegisterMessagingEnd(AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10255)
        .appendEnum(status).appendMarkedInt(10256)
        .newLine();
    activeListener.onRegisterMessagingEnd(status);
  }

  @Override
  public void onInformationAvailable(AstContextType context, AstInformationKey key,
      Object information) {
    // Only context and key are logged; the information object goes to the listener without
    // appearing in the entry.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10221).appendEnum(context)
        .appendMarkedInt(10222).appendEnum(key)
        .appendMarkedInt(10223).newLine();
    activeListener.onInformationAvailable(context, key, information);
  }

  @Override
  public void onGetPropertyBegin(AstDeviceType device, AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10215)
        .appendEnum(device)
        .appendMarkedInt(10216)
        .appendEnum(status).appendMarkedInt(10217)
        .newLine();
    activeListener.onGetPropertyBegin(device, status);
  }

  @Override
  public void onPinUnblockEnd(AstStatus status, int value) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10204).appendEnum(status)
        .appendMarkedInt(10205)
        .appendInteger(value)
        .appendMarkedInt(10206).newLine();
    activeListener.onPinUnblockEnd(status, value);
  }

  @Override
  public void onTransportPinBegin(AstCheckPinReason reason) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10199)
        .appendEnum(reason)
        .appendMarkedInt(10200).newLine();
    activeListener.onTransportPinBegin(reason);
  }

  @Override
  public void onReActivationEnd(AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10154).appendEnum(status)
        .appendMarkedInt(10155).newLine();
    activeListener.onReActivationEnd(status);
  }

  @Override
  public void onTransactionBegin(AstDeviceType device, String confirmation,
      AstConfirmationType confirmationType) {
    // Logs the byte length of the confirmation instead of its text. Null gives 0, and getBytes
    // uses the platform default charset, so "abc" gives 3 while a non-ASCII character can count as
    // more than one byte under UTF-8.
    final int length = (confirmation == null || confirmation.getBytes() == null) ? 0
        : confirmation.getBytes().length;
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10169).appendEnum(device)
        .appendMarkedInt(10170).appendInteger(length)
        .appendMarkedInt(10171)
        .appendEnum(confirmationType)
        .appendMarkedInt(10172).newLine();
    activeListener.onTransactionBegin(device, confirmation, confirmationType);
  }

  @Override
  public void onDeviceConnection(AstDeviceType device,
      AstConnectionState connectionState) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10166)
        .appendEnum(device)
        .appendMarkedInt(10167)
        .appendEnum(connectionState)
        .appendMarkedInt(10168).newLine();
    activeListener.onDeviceConnection(device, connectionState);
  }

  @Override
  public void onSetUserIdEnd(AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10253)
        .appendEnum(status)
        .appendMarkedInt(10254).newLine();
    activeListener.onSetUserIdEnd(status);
  }

  @Override
  public void onActivationBegin(AstDeviceType device) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10144)
        .appendEnum(device)
        .appendMarkedInt(10145).newLine();
    activeListener.onActivationBegin(device);
  }

  @Override
  public void onDisconnectHwDeviceEnd(AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10233).appendEnum(status)
        .appendMarkedInt(10234).newLine();
    activeListener.onDisconnectHwDeviceEnd(status);
  }

  @Override
  public void onBusyEnd() {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10252)
        .newLine();
    activeListener.onBusyEnd();
  }

  @Override
  public void onPropertySynchronization(final String propertyName,
      final AstPropertyOwner propertyOwner, final AstPropertySynchronizationDirection direction,
      final AstStatus status) {
    // Unlike the message and confirmation texts elsewhere, the property name itself goes into the
    // entry, together with owner, direction and status.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10246)
        .appendText(propertyName)
        .appendMarkedInt(10247)
        .appendEnum(propertyOwner)
        .appendMarkedInt(10248)
        .appendEnum(direction)
        .appendMarkedInt(10249)
        .appendEnum(status)
        .appendMarkedInt(10250)
        .newLine();
    activeListener
        .onPropertySynchronization(propertyName, propertyOwner, direction, status);
  }

  @Override
  public void onSetPropertyBegin(AstDeviceType device, AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10207)
        .appendEnum(device)
        .appendMarkedInt(10208)
        .appendEnum(status)
        .appendMarkedInt(10209).newLine();
    activeListener.onSetPropertyBegin(device, status);
  }

  @Override
  public void onConnectHwDeviceEnd(AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10231).appendEnum(status)
        .appendMarkedInt(10232).newLine();
    activeListener.onConnectHwDeviceEnd(status);
  }

  @Override
  public void onPinRequiredEnd(AstDeviceType device, AstStatus status, int value) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10184).appendEnum(device)
        .appendMarkedInt(10185).appendEnum(status)
        .appendMarkedInt(10186).appendInteger(value)
        .appendMarkedInt(10187).newLine();
    activeListener.onPinRequiredEnd(device, status, value);
  }

  @Override
  public void onAlert(AstDeviceType device, int maxAllowed,
      int actualCount) {
    // maxAllowed and actualCount are logged as given. When the call comes from onError, maxAllowed
    // carries the SDK error-source code and actualCount the error code.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10188).appendEnum(device)
        .appendMarkedInt(10189)
        .appendInteger(maxAllowed)
        .appendMarkedInt(10190)
        .appendInteger(actualCount)
        .appendMarkedInt(10191).newLine();
    activeListener.onAlert(device, maxAllowed, actualCount);
  }

  @Override
  public void onTransportPinEnd(AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10201)
        .appendEnum(status)
        .appendMarkedInt(10202).newLine();
    activeListener.onTransportPinEnd(status);
  }

  @Override
  public void onDisplayMessage(AstDeviceType device, String message,
      AstMessageType messageType) {
    // Same length-only logging as onTransactionBegin; messageType is forwarded but not logged.
    final int length = (message == null || message.getBytes() == null) ? 0 : message.getBytes().length;
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10176).appendEnum(device)
        .appendMarkedInt(10177).appendInteger(length)
        .appendMarkedInt(10178).newLine();
    activeListener.onDisplayMessage(device, message, messageType);
  }

  @Override
  public void onRegisterOfflineFunctionsEnd(AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10244).appendEnum(status)
        .appendMarkedInt(10245).newLine();
    activeListener.onRegisterOfflineFunctionsEnd(status);
  }

  @Override
  public void onPinRequiredBegin(AstDeviceType device, AstPinReason reason) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10181).appendEnum(device)
        .appendMarkedInt(10182).appendEnum(reason)
        .appendMarkedInt(10183).newLine();
    activeListener.onPinRequiredBegin(device, reason);
  }

  /**
   * Returns the construction-time delegate, not the listener currently receiving events.
   */
  public ConfigSource getDelegate() {
    return delegate;
  }

  @Override
  public void onPinUnblockBegin() {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10203)
        .newLine();
    activeListener.onPinUnblockBegin();
  }

  public void setActiveListener(final ConfigSource activeListener) {
    // Null restores the delegate, so this method never stores null unless delegate itself is null;
    // passing the delegate has the same effect.
    this.activeListener = activeListener != null ? activeListener : delegate;
  }

  @Override
  public void onReport(AstDeviceType device, int value) {
    // onSecurityAlert routes here with VIRTUALDEVICE as device and the report id as value, so
    // those reports produce two entries.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10224).appendEnum(device)
        .appendMarkedInt(10225).appendInteger(value)
        .appendMarkedInt(10226).newLine();
    activeListener.onReport(device, value);
  }

  @Override
  public void appExit(int progress) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10235).appendInteger(progress)
        .appendMarkedInt(10236).newLine();
    activeListener.appExit(progress);
  }

  @Override
  public void onServerConnection(AstDeviceType device,
      AstConnectionState connectionState) {
    // Server and device connection events log the same two fields; only the marker numbers tell
    // them apart in the log.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10163)
        .appendEnum(device)
        .appendMarkedInt(10164)
        .appendEnum(connectionState)
        .appendMarkedInt(10165).newLine();
    activeListener.onServerConnection(device, connectionState);
  }

  @Override
  public void onBusyBegin() {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10251)
        .newLine();
    activeListener.onBusyBegin();
  }

  @Override
  public void onUrlBlocked(String url, AstUrlBlockedReason astUrlBlockedReason) {
    // The URL goes through appendEncoded rather than appendText. reportBlockedUrl also arrives
    // here, so blocked URLs from both paths share this entry format.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10196).appendEncoded(url)
        .appendMarkedInt(10197)
        .appendEnum(astUrlBlockedReason)
        .appendMarkedInt(10198)
        .newLine();
    activeListener.onUrlBlocked(url, astUrlBlockedReason);
  }

  @Override
  public void onInfoHardwareDisplayMessageBegin() {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10179)
        .newLine();
    activeListener.onInfoHardwareDisplayMessageBegin();
  }

  @Override
  public void onTransactionBlockBegin(AstDeviceType device, int progress) {
    // progress is logged as a number; the matching onTransactionBlockEnd logs only the device.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10237)
        .appendEnum(device)
        .appendMarkedInt(10238)
        .appendInteger(progress)
        .appendMarkedInt(10239).newLine();
    activeListener.onTransactionBlockBegin(device, progress);
  }

  @Override
  public void onTransactionBlockEnd(AstDeviceType device) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10240).appendEnum(device)
        .appendMarkedInt(10241).newLine();
    activeListener.onTransactionBlockEnd(device);
  }

  @Override
  public void onInfoHardwareDisplayMessageEnd() {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10180)
        .newLine();
    activeListener.onInfoHardwareDisplayMessageEnd();
  }

  @Override
  public void onLoginBegin(AstDeviceType device, List<String> devices) {
    // Joins the names with a leading separator, so ["a","b"] becomes ", a, b" and an empty list
    // adds an empty string. A null list throws NullPointerException before anything is logged or
    // forwarded.
    StringBuilder sb = new StringBuilder();
    for (String dev : devices) {
      sb.append(", ").append(dev);
    }
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10149).appendEnum(device)
        .appendText(sb.toString())
        .appendMarkedInt(10150).newLine();
    activeListener.onLoginBegin(device, devices);
  }

  @Override
  public void onLoginEnd(AstDeviceType device, AstStatus status,
      String message, String confirmationLabel, int entryMin, int entryMax) {
    // Only device and status are logged; message, confirmationLabel and the entryMin and entryMax
    // bounds are forwarded without being logged.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10151).appendEnum(device)
        .appendMarkedInt(10152).appendEnum(status)
        .appendMarkedInt(10153).newLine();
    activeListener
        .onLoginEnd(device, status, message, confirmationLabel, entryMin, entryMax);
  }

  @Override
  public void onInfoHardwareTransactionBegin() {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10242)
        .newLine();
    activeListener.onInfoHardwareTransactionBegin();
  }

  @Override
  public void onDeactivateEnd(AstStatus status, List<String> devices) {
    // Builds the same comma-prefixed list as onLoginBegin but appends it with appendRaw; a null
    // list again throws before both the entry and the forward.
    StringBuilder sb = new StringBuilder();
    for (String dev : devices) {
      sb.append(", ").append(dev);
    }
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10227).appendEnum(status)
        .appendRaw(sb.toString())
        .appendMarkedInt(10228).newLine();
    activeListener.onDeactivateEnd(status, devices);
  }

  @Override
  public void onPinChangeEnd(AstDeviceType device, AstStatus status, int value) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10159)
        .appendEnum(device)
        .appendMarkedInt(10160)
        .appendEnum(status)
        .appendMarkedInt(10161)
        .appendInteger(value)
        .appendMarkedInt(10162).newLine();
    activeListener.onPinChangeEnd(device, status, value);
  }

  @Override
  public void onDetectHwDevicesEnd(AstStatus status, List<String> devices) {
    // The device list is forwarded but, unlike in onLoginBegin and onDeactivateEnd, not iterated
    // or logged, so a null list passes through to the listener.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10229).appendEnum(status)
        .appendMarkedInt(10230).newLine();
    activeListener.onDetectHwDevicesEnd(status, devices);
  }

  @Override
  public void onCertificateDataAvailable(AstDeviceType device, byte[] deviceData) {
    // deviceData is never logged, not even its length.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10194)
        .appendEnum(device)
        .appendMarkedInt(10195).newLine();
    activeListener.onCertificateDataAvailable(device, deviceData);
  }

  @Override
  public void onSetPropertyEnd(AstDeviceType device, AstStatus status,
      int info1, int info2) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10210)
        .appendEnum(device)
        .appendMarkedInt(10211)
        .appendEnum(status)
        .appendMarkedInt(10212)
        .appendInteger(info1)
        .appendMarkedInt(10213)
        .appendInteger(info2)
        .appendMarkedInt(10214).newLine();
    activeListener.onSetPropertyEnd(device, status, info1, info2);
  }

  @Override
  public void onPinChangeBegin(AstDeviceType device,
      AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10156)
        .appendEnum(device)
        .appendMarkedInt(10157)
        .appendEnum(status)
        .appendMarkedInt(10158).newLine();
    activeListener.onPinChangeBegin(device, status);
  }

  @Override
  public void onActivationEnd(AstDeviceType device,
      AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10146)
        .appendEnum(device)
        .appendMarkedInt(10147)
        .appendEnum(status)
        .appendMarkedInt(10148).newLine();
    activeListener.onActivationEnd(device, status);
  }

  @Override
  public void onTransactionEnd(AstDeviceType device, AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10173)
        .appendEnum(device)
        .appendMarkedInt(10174)
        .appendEnum(status)
        .appendMarkedInt(10175).newLine();
    activeListener.onTransactionEnd(device, status);
  }

  @Override
  public Object getAppConfigParameter(
      AstConfigParameter parameter) {
    // The only forwarding method with a result: the listener's value is returned unchanged, and
    // only the parameter is logged, not the returned object. getConfigParameter also ends here.
    Logger2.LOG.beginEntry(logTag)
        .appendMarkedInt(10192)
        .appendEnum(parameter)
        .appendMarkedInt(10193).newLine();
    return activeListener.getAppConfigParameter(parameter);
  }

  /**
   * Errors of the SDK modules reach the listener as an alert of the SDK itself: the error code
   * follows the SDK error source.
   */
  @Override
  public void onError(AstDeviceType device, int errorCode) {
    // Writes its own plain-text entry, and then onAlert writes a second one before forwarding, so
    // one error yields two entries but a single listener call.
    Logger2.LOG.beginEntry(logTag)
        .appendText("onError ").appendEnum(device)
        .appendText(" ").appendInteger(errorCode).newLine();
    onAlert(device, ErrorSource.SDK.getCode(), errorCode);
  }

  @Override
  public void reportError(AstDeviceType device, int errorCode) {
    // reportError and reportDeviceError look identical to the listener, because both reach onError
    // with the same arguments.
    onError(device, errorCode);
  }

  @Override
  public void reportDeviceError(AstDeviceType device, int errorCode) {
    onError(device, errorCode);
  }

  /**
   * A security finding (debugger, emulator, library signature) reaches the listener as a report
   * of the virtual device.
   */
  public void onSecurityAlert(int reportId) {
    // Logged here and again by onReport; the device is always VIRTUALDEVICE, whatever produced the
    // finding.
    Logger2.LOG.beginEntry(logTag)
        .appendText("onSecurityAlert ").appendInteger(reportId).newLine();
    onReport(AstDeviceType.VIRTUALDEVICE, reportId);
  }

  /**
   * The listener has no event for a failed property or PIN change request; it is logged only.
   */
  public void onGetPropertyRequestEnd(AstDeviceType device, AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendText("onGetPropertyRequestEnd ").appendEnum(device)
        .appendText(" ").appendEnum(status).newLine();
  }

  /**
   * Like onGetPropertyRequestEnd, this method stops at the log entry, and activeListener is not
   * called.
   */
  public void onSetPropertyRequestEnd(AstDeviceType device, AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendText("onSetPropertyRequestEnd ").appendEnum(device)
        .appendText(" ").appendEnum(status).newLine();
  }

  /**
   * Also log-only; no listener event follows a failed PIN change request.
   */
  public void onPinChangeRequestEnd(AstDeviceType device, AstStatus status) {
    Logger2.LOG.beginEntry(logTag)
        .appendText("onPinChangeRequestEnd ").appendEnum(device)
        .appendText(" ").appendEnum(status).newLine();
  }

  /**
   * Differs from onReActivationEnd only in letter case and adds no entry of its own, so the event
   * is logged once.
   */
  public void onReactivationEnd(AstStatus status) {
    onReActivationEnd(status);
  }

  @Override
  public void reportBlockedUrl(String url, AstUrlBlockedReason reason) {
    // Adds no entry; the URL is logged once, by onUrlBlocked.
    onUrlBlocked(url, reason);
  }

  public Object getConfigParameter(AstConfigParameter parameter) {
    return getAppConfigParameter(parameter);
  }
}
