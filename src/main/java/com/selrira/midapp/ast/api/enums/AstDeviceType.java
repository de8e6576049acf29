package com.selrira.midapp.ast.api.enums;

/**
 * Kind of device that holds the user's keys: the software device of this app or a mIDentity hardware token. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstDeviceType {
    VIRTUALDEVICE(0),
    MIDENTITY(1);

    private final int code;

    AstDeviceType(int code) {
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
    public static AstDeviceType fromValue(int code) {
        for (AstDeviceType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
