package com.selrira.midapp.ast.api.enums;

/**
 * Owner of a stored property. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstPropertyOwner {
    OWNER_DEVICE(0),
    OWNER_USER(1),
    OWNER_SERVER(2);

    private final int code;

    AstPropertyOwner(int code) {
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
    public static AstPropertyOwner fromValue(int code) {
        for (AstPropertyOwner value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
