/*
 * Message kinds passed to FrameParser.encodeFrame; DeviceInfoReader sends only vendor requests.
 */
package app.activation;

public enum MessageType {

    HID_MESSAGE_TYPE_VENDOR_REQUEST,

    HID_MESSAGE_TYPE_ASM
}
