package com.selrira.midapp.ast.api.enums;

/**
 * How an identity key is exported or imported. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstKeyMode {
    PASSWORD(0),
    NO_PASSWORD(1);

    private final int code;

    AstKeyMode(int code) {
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
    public static AstKeyMode fromValue(int code) {
        for (AstKeyMode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
