package com.selrira.midapp.ast.api.enums;

/**
 * Result of a node information request. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstInformationResultStatus {
    OK(0),
    NOT_AVAILABLE(1);

    private final int code;

    AstInformationResultStatus(int code) {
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
     * An unknown code gives NOT_AVAILABLE, never null.
     */
    public static AstInformationResultStatus fromCode(int code) {
        for (AstInformationResultStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NOT_AVAILABLE;
    }
}
