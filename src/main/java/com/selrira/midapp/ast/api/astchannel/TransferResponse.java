package com.selrira.midapp.ast.api.astchannel;

/**
 * The answer to an {@link AstRequest}.
 */
public interface TransferResponse extends AstResponse {
}
