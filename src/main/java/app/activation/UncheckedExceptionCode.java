/*
 * Maps five named unchecked-exception cases to the fixed integer codes 1 through 5, which getCode
 * returns.
 */
package app.activation;

public enum UncheckedExceptionCode {

    UNCHECKED_EXCEPTION_ON_PASSWORD_IS_NOT_SET(1),
    UNCHECKED_EXCEPTION_ON_OPEN_KEYSTORAGE_END(2),
    UNCHECKED_EXCEPTION_ON_SET_PASSWORD_END(3),
    UNCHECKED_EXCEPTION_ON_CHANGE_PASSWORD_END(4),
    UNCHECKED_EXCEPTION_ON_RESET_PASSWORD_END(5)
    ;

    int code;

    UncheckedExceptionCode(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }
}
