package com.selrira.midapp.ast.api.enums;

/**
 * Why a URL was not loaded. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstUrlBlockedReason {
    WHITE_LIST_ERROR(0),
    CERTIFICATE_ERROR(1);

    private final int code;

    AstUrlBlockedReason(int code) {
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
    public static AstUrlBlockedReason fromValue(int code) {
        for (AstUrlBlockedReason value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
