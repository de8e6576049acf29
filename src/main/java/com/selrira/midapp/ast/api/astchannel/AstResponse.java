/*
 * Getters for one HTTP answer: code, sequence number, body, headers as both list and map, and the
 * transfer status.
 */
package com.selrira.midapp.ast.api.astchannel;

import java.util.List;
import java.util.Map;

/**
 * The answer to an {@link AstRequest}.
 */
public interface AstResponse {

    int getHttpCode();

    int getSequenceNumber();

    byte[] getBody();

    List<String> getHeaders();

    Map<String, String> getHeaderMap();

    AstTransferStatus getStatus();
}
