package com.selrira.midapp.ast.api.enums;

/**
 * Result of an update command. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstUpdateStatus {
    OK(0),
    FAILED(1),
    INVALID_STATE(2),
    INVALID_DEVICE(3),
    INTERNAL_ERROR(4);

    private final int code;

    AstUpdateStatus(int code) {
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
     * An unknown code gives INTERNAL_ERROR, never null.
     */
    public static AstUpdateStatus fromValue(int code) {
        for (AstUpdateStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return INTERNAL_ERROR;
    }
}
