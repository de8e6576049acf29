/*
 * Numbers, from 1 to 5, the identity operation callbacks in which an unchecked exception occurred,
 * each read through getCode.
 */
package app.activation;

/**
 * Codes of unchecked exceptions in identity operation callbacks.
 */
public enum IdentityEndCode {
    UNCHECKED_EXCEPTION_ON_CREATE_IDENTITY_END(1),
    UNCHECKED_EXCEPTION_ON_EXPORT_IDENTITY_END(2),
    UNCHECKED_EXCEPTION_ON_GET_CERTIFICATES_END(3),
    UNCHECKED_EXCEPTION_ON_IMPORT_END(4),
    UNCHECKED_EXCEPTION_ON_DELETE_IDENTITY_END(5);


    int code;

    IdentityEndCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
