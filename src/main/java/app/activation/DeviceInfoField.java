/*
 * Five constants naming device details such as firmware version and serial number.
 */
package app.activation;

public enum DeviceInfoField {
	BluetoothVersion, DeviceName, FirmwareVersion, ProductId, SerialNumber;
}
