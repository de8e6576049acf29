package com.selrira.midapp.ast.api.enums;

/**
 * Context an information belongs to. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstContextType {
    SYSTEM(0),
    DEVICE(1);

    private final int code;

    AstContextType(int code) {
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
    public static AstContextType fromValue(int code) {
        for (AstContextType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
