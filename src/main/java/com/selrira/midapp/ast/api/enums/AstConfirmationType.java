package com.selrira.midapp.ast.api.enums;

/**
 * Buttons a confirmation request offers. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstConfirmationType {
    CONFIRM_CANCEL(0),
    OK_ONLY(1);

    private final int code;

    AstConfirmationType(int code) {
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
    public static AstConfirmationType fromValue(int code) {
        for (AstConfirmationType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
