package com.selrira.midapp.ast.api.enums;

/**
 * Kind of a message to display. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstMessageType {
    INFO(0),
    WARNING(1),
    ERROR(2);

    private final int code;

    AstMessageType(int code) {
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
    public static AstMessageType fromValue(int code) {
        for (AstMessageType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return INFO;
    }
}
