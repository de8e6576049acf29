package com.selrira.midapp.ast.api.enums;

/**
 * Kind of an available update. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstUpdateType {
    OPTIONAL(0),
    NECESSARY(1);

    private final int code;

    AstUpdateType(int code) {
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
    public static AstUpdateType fromValue(int code) {
        for (AstUpdateType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
