/*
 * Assigns each of three constants a fixed integer code, 1 to 3, which getCode returns unchanged.
 */
package app.activation;

public enum UpdateEvent {
    UNCHECKED_EXCEPTION_ON_UPDATE_BEGIN(1),
    UNCHECKED_EXCEPTION_ON_OPEN_INFO_URL_END(2),
    UNCHECKED_EXCEPTION_ON_UPDATE_INFORMATION_AVAILABLE(3);

    int code;

    private UpdateEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
