package com.selrira.midapp.ast.api.enums;

/**
 * Direction of a property synchronisation. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstPropertySynchronizationDirection {
    DEVICE_TO_SERVER(0),
    SERVER_TO_DEVICE(1);

    private final int code;

    AstPropertySynchronizationDirection(int code) {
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
    public static AstPropertySynchronizationDirection fromValue(int code) {
        for (AstPropertySynchronizationDirection value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
