package com.selrira.midapp.ast.api;

import com.selrira.midapp.ast.api.enums.AstLogStatus;

/**
 * Receives the log messages of the native core.
 */
public interface LogCallback {

    void log(String message, AstLogStatus status);
}
