package com.selrira.midapp.ast.api.astchannel;

/**
 * HTTP method of an {@link AstRequest}.
 */
public enum AstHttpMethod {
    GET,
    POST
}
