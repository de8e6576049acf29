/*
 * Names two SCSI vendor request codes and a request sense command with their integer codes.
 */
package app.activation;

public enum ScsiRequestCode {
    SCSI_VR_REQUEST_IN(0xc0),
    SCSI_VR_REQUEST_OUT(0xc1),
    HID_SCSI_COMMAND_REQUEST_SENSE(3);

    int code;

    ScsiRequestCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
