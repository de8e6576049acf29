package com.selrira.midapp.ast.api.enums;

/**
 * Type of a stored property value. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstPropertyType {
    UTF8STRING(0),
    BINARY(1),
    INTEGER(2);

    private final int code;

    AstPropertyType(int code) {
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
    public static AstPropertyType fromValue(int code) {
        for (AstPropertyType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
