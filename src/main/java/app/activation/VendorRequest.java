package app.activation;

/**
 * Specifies the vendor request commands of the card-reader products
 */
public enum VendorRequest {
    VR_GET_SERIAL_NUMBER(0x00),
    VR_GET_PRODUCT_ID(0x2C),
    VR_GET_CHALLENGE(0x5B),
    VR_SET_PARAMETER(0x5D),
    VR_GET_PARAMETER(0x5E),
    VR_GET_PARAMETER_LENGTH(0x5F),
    VR_CHECK_BATTERY(0x77),
    ;

    int code;

    VendorRequest(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
