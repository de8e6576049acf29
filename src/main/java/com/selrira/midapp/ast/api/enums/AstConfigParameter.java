package com.selrira.midapp.ast.api.enums;

/**
 * Configuration values the SDK asks the app for. Each constant carries the int code used
 * between the SDK and its native core.
 */
public enum AstConfigParameter {
    CONFIG_BUNDLE(0),
    CERTIFICATE_POLICY(1),
    WEB_VIEW_ERROR_PAGE(2),
    ALLOWED_HOST_DEVICES(3),
    SERVER_BUSY_TIMEOUT(4),
    CONNECTION_RETRY_COUNTER(5),
    CONNECTION_RETRY_INTERVAL(6),
    USE_DEVICE_NAME_SOFTWARE(7),
    USE_DEVICE_NAME_HARDWARE(8),
    ALLOW_OFFLINE_PIN_VERIFICATION(9),
    WHITELIST(10),
    USER_CREDENTIALS_PATH(11),
    WEB_VIEW_BASIC_AUTH(12),
    BROWSER_ERROR_CODES(13),
    LANGUAGE(14),
    BLUETOOTH_DISABLE_TIMEOUT(15);

    private final int code;

    AstConfigParameter(int code) {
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
    public static AstConfigParameter fromValue(int code) {
        for (AstConfigParameter value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
