package com.selrira.midapp.ast.api.enums;

/**
 * Why the SDK asks for the PIN. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstPinReason {
    LOGIN(0),
    TRANSACTION(1),
    PIN_CHANGE(2),
    UNBLOCK(3);

    private final int code;

    AstPinReason(int code) {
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
    public static AstPinReason fromValue(int code) {
        for (AstPinReason value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
