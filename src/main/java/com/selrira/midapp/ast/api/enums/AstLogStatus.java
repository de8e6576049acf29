package com.selrira.midapp.ast.api.enums;

/**
 * Level of a log message of the native core. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstLogStatus {
    DEBUG(0),
    INFO(1),
    WARNING(2),
    ERROR(3);

    private final int code;

    AstLogStatus(int code) {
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
     * An unknown code gives INFO, never null.
     */
    public static AstLogStatus fromValue(int code) {
        for (AstLogStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return INFO;
    }
}
