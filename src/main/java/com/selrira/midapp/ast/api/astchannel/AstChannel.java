package com.selrira.midapp.ast.api.astchannel;

/**
 * An HTTP channel of the SDK, bound to the thread that opened it.
 */
public interface AstChannel {

    AstResponse transmit(AstRequest request);

    AstTransferStatus closeChannel();

    /**
     * Closes the channel; the status of the close is not needed here.
     */
    default void close() {
        closeChannel();
    }
}
