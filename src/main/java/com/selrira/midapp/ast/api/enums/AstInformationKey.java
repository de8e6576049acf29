package com.selrira.midapp.ast.api.enums;

/**
 * Keys of the information the SDK reports through onInformationAvailable. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstInformationKey {
    LOCAL_KS_DEVICE_NAME(0),
    DEVICE_SERIAL_NUMBER(1),
    DEVICE_HARDWARE_VERSION(2),
    DEVICE_ID(3),
    UNSUPPORTED_HOST_DEVICE(4),
    OFFLINE_KEYSTORE_PASSWORD_RESET_NECESSARY(5),
    MASS_ACTIVATION_NECESSARY(6),
    SDK_VERSION(7),
    TENANT_ID(8),
    DEVICE_INFORMATION(9),
    DEVICE_FIRMWARE_VERSION(10),
    DEVICE_BLUETOOTH_VERSION(11),
    DEVICE_PRODUCT_ID(12);

    private final int code;

    AstInformationKey(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public int getId() {
        return code;
    }

    /**
     * An unknown code gives null.
     */
    public static AstInformationKey fromValue(int code) {
        for (AstInformationKey value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
