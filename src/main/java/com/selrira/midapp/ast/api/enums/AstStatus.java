package com.selrira.midapp.ast.api.enums;

/**
 * Status of an SDK command or event, as handed over by the native core as an int code. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstStatus {
    OK(0),
    FAILED(1),
    INTERNAL_ERROR(2),
    INVALID_PARAMETER(3),
    INVALID_STATE(4),
    INVALID_DEVICE(5),
    NOT_REACHABLE(6),
    TIMEOUT_ERROR(7),
    UNINITIALIZED(8),
    UNKNOWN_CERTIFICATE(9),
    UPDATE_AVAILABLE(10),
    UPDATE_NECESSARY(11),
    USER_CONFIRMATION_TIMEOUT(12),
    REGISTER_APP(13),
    UNKNOWN_VERSION(14);

    private final int code;

    AstStatus(int code) {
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
     * An unknown code gives INTERNAL_ERROR, never null.
     */
    public static AstStatus fromCode(int code) {
        for (AstStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return INTERNAL_ERROR;
    }

    public static AstStatus fromValue(int code) {
        return fromCode(code);
    }

    public static AstStatus fromResultCode(int code) {
        return fromCode(code);
    }

    public static AstStatus fromStatusCode(int code) {
        return fromCode(code);
    }

    public static AstStatus fromReturnCode(int code) {
        return fromCode(code);
    }

    public static AstStatus fromVerifyCode(int code) {
        return fromCode(code);
    }

    public static AstStatus fromIdentityCode(int code) {
        return fromCode(code);
    }

    public static AstStatus b(int code) {
        return fromCode(code);
    }
}
