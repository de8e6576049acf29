/*
 * Reads and writes device parameters through vendor requests sent over a DeviceTransport. A
 * FrameParser builds and frames each request. Its blocks are sent one at a time with an
 * acknowledgement wait after each, and then a data block and a status block are read back from the
 * same endpoint. A status that is not a response header triggers a sense-data read and a retry, up
 * to three attempts. readInfo asks fetchParameterLength for the expected length, picks the command
 * for each InfoType, and turns the reply into version text, swapped bytes or narrowed text.
 */
package app.activation;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.Arrays;

public class DeviceInfoReader {
    protected final String logTag = "HW/" + Logger2.classTag(DeviceInfoReader.class);
    private final DeviceTransport transport;
    private final ErrorSource link;
    private final int endpoint;
    private static final int MAX_RETRIES = 3;

    public DeviceInfoReader(ErrorSource link, DeviceTransport transport, int endpoint) {
        this.link = link;
        this.transport = transport;
        this.endpoint = endpoint;
    }

    private void drainResponses(FrameParser parser) throws SdkException {
        byte[] block;
        // The update step runs after each send, so the order is poll, send, wait for
        // acknowledgement, then poll again, until pollBlock returns null.
        for (; (block = parser.pollBlock()) != null; this.transport.awaitAck(this.endpoint)) {
            this.transport.send(block);
        }

    }

    private void executeWithRetry(FrameParser first, FrameParser second) throws SdkException {
        int attempt = 0;

        while (true) {
            // Command frames go out before payload frames, and each retry runs both drains again
            // on the same two parsers.
            this.drainResponses(first);
            this.drainResponses(second);
            byte[] status = this.transport.read(this.endpoint);
            if (FrameParser.isResponseHeader(status)) {
                return;
            }
            Logger2.LOG.beginEntry(this.logTag).appendMarkedInt(10499).newLine();
            byte[] sense = this.readSenseData();
            CryptoUtils.dump("Sense Info", sense, 0, sense.length);
            ++attempt;
            // Each failed status check reads sense data first; after the third failure the request
            // gives up with an SdkException.
            if (attempt >= 3) {
                throw new SdkException(this.link, DeviceError.BT_DEVICE_VENDOR_REQUEST_FAILURE.getCode());
            }
        }
    }

    private byte[] readSenseData() throws SdkException {
        FrameParser parser = new FrameParser(this.link);
        byte[] command = parser.buildCommand(ScsiRequestCode.HID_SCSI_COMMAND_REQUEST_SENSE, null, 0, 0);
        CryptoUtils.dump("read Sense info", command, 0, command.length);
        parser.encodeFrame(app.activation.MessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, command);
        this.drainResponses(parser);
        // The device answers a sense request with a data block followed by a status block; the
        // status is only logged, and the data is returned.
        byte[] data = this.transport.read(this.endpoint);
        CryptoUtils.dump("dataFromDevice", data, 0, data.length);
        byte[] status = this.transport.read(this.endpoint);
        CryptoUtils.dump("csw", status, 0, status.length);
        return data;
    }

    private int fetchParameterLength(InfoType infoType) throws SdkException {
        int attempt = 0;
        // Only DeviceName (ordinal 1) asks the device for its length. Every other InfoType uses a
        // fixed 64, so FirmwareVersion, for example, never issues a length request.
        switch (infoType.ordinal()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                return 64;
            case 1:
                break;
            default:
                return 0;
        }

        app.activation.DeviceInfoReader.DeviceTag tag = null;
        switch (infoType.ordinal()) {
            case 1:
                // With no break, execution falls into the request loop with the device-name tag,
                // whose value is sent as the request parameter with a length of 2.
                tag = app.activation.DeviceInfoReader.DeviceTag.TagDeviceName;
            default:
                while (true) {
                    FrameParser parser = new FrameParser(this.link);
                    byte[] payload = parser.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER_LENGTH, 2, tag.value);
                    parser.encodeFrame(app.activation.MessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, payload);
                    this.drainResponses(parser);
                    // The first read is the data block that holds the length, and the second is
                    // the status block; the length is taken from the data only after the status is
                    // a response header.
                    payload = this.transport.read(this.endpoint);
                    byte[] reply = this.transport.read(this.endpoint);
                    if (FrameParser.isResponseHeader(reply)) {
                        int length = (int)FrameParser.readShort(payload);
                        Logger2.LOG.beginEntry(this.logTag).appendMarkedInt(10498).appendInteger(length).newLine();
                        return length;
                    }

                    Logger2.LOG.beginEntry(this.logTag).appendMarkedInt(10497).newLine();
                    reply = this.readSenseData();
                    CryptoUtils.dump("Sense Info (ParameterLength)", reply, 0, reply.length);
                    ++attempt;
                    if (attempt >= 3) {
                        // After three failed attempts the length is reported as 0 instead of
                        // throwing, which makes readInfo skip the data request for the device
                        // name.
                        return 0;
                    }
                }
        }
    }

    private byte[] readDataResponse(FrameParser parser) throws SdkException {
        int attempt = 0;

        while (true) {
            this.drainResponses(parser);
            byte[] data = this.transport.read(this.endpoint);
            byte[] reply = this.transport.read(this.endpoint);
            if (FrameParser.isResponseHeader(reply)) {
                return data;
            }

            Logger2.LOG.beginEntry(this.logTag).appendMarkedInt(10500).newLine();
            reply = this.readSenseData();
            CryptoUtils.dump("Sense Info", reply, 0, reply.length);
            ++attempt;
            // Unlike fetchParameterLength, a third failure here throws rather than returning a
            // default.
            if (attempt >= 3) {
                throw new SdkException(this.link, DeviceError.BT_DEVICE_VENDOR_REQUEST_FAILURE.getCode());
            }
        }
    }

    private byte[] extractVersion(byte[] data) {
        // Looks for a "Vd.dd" or "vd.dd" pattern
        for (int i = 0; i + 4 < data.length; ++i) {
            // The bound i + 4 < length keeps the five-byte window in range. For the bytes of "FW
            // V1.23x" the match starts at index 3 and "V1.23" is returned; data with no match
            // yields null.
            if ((data[i] == 86 || data[i] == 118) && Character.isDigit((char) data[i + 1]) && data[i + 2] == 46 && Character.isDigit((char) data[i + 3]) && Character.isDigit((char) data[i + 4])) {
                return (new String(data)).substring(i, i + 5).getBytes();
            }
        }

        return null;
    }

    private byte[] decodeUtf16(byte[] data) {
        StringBuilder builder = new StringBuilder();

        // Keeps every even-indexed byte and stops at the first zero at an even index. For example,
        // {'A',0,'B',0,0,0} gives "AB", so only the first byte of each two-byte unit survives.
        for (int i = 0; i < data.length && data[i] != 0; i += 2) {
            builder.append((char) data[i]);
        }

        return builder.toString().getBytes();
    }

    void setParameter(byte[] value) throws SdkException {
        FrameParser request = new FrameParser(this.link);
        // The OUT command announces value.length bytes. The value itself goes in a second parser,
        // so executeWithRetry sends the command frames before it.
        byte[] command = request.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_OUT, VendorRequest.VR_SET_PARAMETER, value.length, 0);
        request.encodeFrame(app.activation.MessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, command);
        new FrameParser(this.link);
        FrameParser payloadParser = new FrameParser(this.link);
        payloadParser.load(value);
        executeWithRetry(request, payloadParser);
    }

    byte[] readInfo(InfoType infoType) throws SdkException {
        FrameParser frameParser = new FrameParser(this.link);
        // type holds the length from fetchParameterLength: 64 for most kinds, or the
        // device-reported length, possibly 0, for DeviceName.
        int type = this.fetchParameterLength(infoType);
        byte[] response = null;
        byte[] command;
        switch (infoType.ordinal()) {
            case 0:
                command = frameParser.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, type, DeviceTag.TagBluetoothVersion.value);
                break;
            case 1:
                command = frameParser.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, type, DeviceTag.TagDeviceName.value);
                break;
            case 2:
                command = frameParser.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, type, DeviceTag.TagFirmwareVersion.value);
                break;
            case 3:
                // ProductId, SerialNumber and CheckBattery pass fixed length arguments instead of
                // type; for them, type only decides below whether the request is sent at all.
                command = frameParser.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PRODUCT_ID, 2, 0);
                break;
            case 4:
                command = frameParser.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_SERIAL_NUMBER, 2, 8);
                break;
            case 5:
                command = frameParser.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_CHECK_BATTERY, 0, 0);
                break;
            default:
                return null;
        }

        // A zero length skips the request and leaves response null. Only DeviceName can reach that
        // case, and it then becomes a single zero byte below.
        if (type != 0) {
            frameParser.encodeFrame(app.activation.MessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, command);
            response = this.readDataResponse(frameParser);
        }

        switch (infoType.ordinal()) {
            case 0:
                response = this.extractVersion(response);
                break;
            case 1:
                if (type == 0) {
                    response = new byte[]{0};
                }
                break;
            case 2:
                response = this.extractVersion(response);
                break;
            case 3:
                // Swaps the first two reply bytes, so {0x12, 0x34} becomes {0x34, 0x12}.
                response = new byte[]{response[1], response[0]};
                break;
            case 4:
                response = this.decodeUtf16(response);
                break;
            case 5:
            default:
                break;
        }
        // Returns a copy of the processed array, or null when version extraction found no match.
        return response != null ? Arrays.copyOf(response, response.length) : null;
    }

    /**
     * readInfo and fetchParameterLength switch on ordinal(), so inserting or reordering constants
     * changes which command each kind sends.
     */
    enum InfoType {
        BluetoothVersion,
        DeviceName,
        FirmwareVersion,
        ProductId,
        SerialNumber,
        CheckBattery
    }

    /**
     * Each value is passed as the last buildCommand argument to select which parameter the device
     * reports.
     */
    private enum DeviceTag {
        TagBluetoothVersion(57097),
        TagDeviceName(57137),
        TagFirmwareVersion(3);

        int value;

        DeviceTag(int value) {
            this.value = value;
        }
    }
}
