package com.selrira.midapp.ast.api.enums;

/**
 * Whether init and exit clear the session cookies. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstCookieCleaning {
    WITH_COOKIE_CLEANING(0),
    WITHOUT_COOKIE_CLEANING(1);

    private final int code;

    AstCookieCleaning(int code) {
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
    public static AstCookieCleaning fromValue(int code) {
        for (AstCookieCleaning value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
