package com.selrira.midapp.ast.api.enums;

/**
 * Answer of the user to a confirmation request. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstConfirmation {
    OK(0),
    CANCEL(1);

    private final int code;

    AstConfirmation(int code) {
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
    public static AstConfirmation fromValue(int code) {
        for (AstConfirmation value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
