package com.selrira.midapp.ast.api.enums;

/**
 * State of an SDK macro such as the anonymous activation. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstMacroState {
    UNINITIALIZED(0),
    RUNNING(1),
    FINISHED(2);

    private final int code;

    AstMacroState(int code) {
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
    public static AstMacroState fromValue(int code) {
        for (AstMacroState value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
