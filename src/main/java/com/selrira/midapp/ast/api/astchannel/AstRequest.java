package com.selrira.midapp.ast.api.astchannel;

import java.util.List;

/**
 * A request sent through an {@link AstChannel}. The header list is mutable: the channel adds and
 * removes the cookie headers in place.
 */
public interface AstRequest {

    String getUrl();

    List<String> getHeaders();

    byte[] getBody();

    int getTimeout();

    AstHttpMethod getMethod();
}
