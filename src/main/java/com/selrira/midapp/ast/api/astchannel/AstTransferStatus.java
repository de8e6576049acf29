package com.selrira.midapp.ast.api.astchannel;

/**
 * Outcome of a transfer through an {@link AstChannel}.
 */
public enum AstTransferStatus {
    OK,
    CONN_ABORTED,
    CONN_CLOSED,
    CONN_FAILED,
    CONN_TIMEOUT,
    HTTP_STATUS,
    INTERNAL_ERROR,
    INVALID_PARAMETER,
    NOT_AVAILABLE,
    SSL_ERROR,
    WRONG_THREAD
}
