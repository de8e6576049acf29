package com.selrira.midapp.ast.api.enums;

/**
 * State of the link between a device and its server. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstConnectionState {
    CONNECTED(0),
    DISCONNECTED(1);

    private final int code;

    AstConnectionState(int code) {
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
    public static AstConnectionState fromValue(int code) {
        for (AstConnectionState value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
