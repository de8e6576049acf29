package com.selrira.midapp.ast.api.enums;

/**
 * Why the SDK checks the transport PIN. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstCheckPinReason {
    TRANSPORT_PIN(0),
    PIN_CHANGE(1);

    private final int code;

    AstCheckPinReason(int code) {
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
    public static AstCheckPinReason fromValue(int code) {
        for (AstCheckPinReason value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
