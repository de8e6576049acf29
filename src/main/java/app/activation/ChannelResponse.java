/*
 * Represents a transfer channel response assembled through the nested Builder. Callers set status,
 * HTTP code, sequence number, headers and body, and build() checks them before the private
 * constructor copies them. The constructor drops cookie headers and strips line breaks, so the
 * getters, getHeaderMap, equals and hashCode all work on the filtered header list.
 */
package app.activation;

import com.selrira.midapp.ast.api.astchannel.AstTransferStatus;
import com.selrira.midapp.ast.api.astchannel.TransferResponse;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChannelResponse implements TransferResponse {

    /**
     * The defaults (status OK, empty body, empty header list, HTTP 200, sequence number -1)
     * already satisfy the check in build(), so calling build() with no setters succeeds.
     */
    static class Builder {
        private AstTransferStatus status = AstTransferStatus.OK;
        private byte[] body = new byte[0];
        private List<String> headers = new LinkedList<String>();
        private int httpCode = 200;
        private int sequenceNumber = -1;

        Builder sequenceNumber(int number) {
            this.sequenceNumber = number;
            return this;
        }

        Builder status(AstTransferStatus transferStatus) {
            this.status = transferStatus;
            return this;
        }

        /**
         * Keeps the caller's list reference, and the copy happens only in the constructor, so
         * changes made to the list before build() are still seen.
         */
        Builder headers(List<String> headers) {
            this.headers = headers;
            return this;
        }

        Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        Builder setStatus(AstTransferStatus transferStatus) {
            return status(transferStatus);
        }

        Builder setHttpStatus(int code) {
            return httpCode(code);
        }

        /**
         * Stores the value as the sequence number, since the response has no separate native code
         * field.
         */
        Builder setNativeCode(int number) {
            return sequenceNumber(number);
        }

        Builder setBody(byte[] body) {
            return body(body);
        }

        Builder setHeaders(List<String> headers) {
            return headers(headers);
        }

        ChannelResponse build() {
            // These checks must run before construction because the constructor iterates the
            // headers and reads the body length.
            Objects.requireNonNull(this.body, "receivedData must not be null");
            Objects.requireNonNull(this.headers, "header must not be null");
            Objects.requireNonNull(this.status, "status must not be null");
            ChannelResponse response = new ChannelResponse(this);
            // Status and HTTP code must agree: OK needs 200, and any other status needs a code
            // other than 200. For example, OK with 404 throws, and a non-OK status with 200
            // throws.
            if ((this.status == AstTransferStatus.OK && this.httpCode != 200)
                    || (this.status != AstTransferStatus.OK && this.httpCode == 200)) {
                throw new InvalidParameterException("httpCode 200 is only allowed for status OK");
            }
            return response;
        }

        Builder httpCode(int code) {
            this.httpCode = code;
            return this;
        }
    }


    private final int httpCode;
    private final byte[] body;
    private final AstTransferStatus status;
    private final List<String> headers;
    private final int sequenceNumber;

    /**
     * Initialize object with received data and content headers.
     */
    private ChannelResponse(Builder builder) {
        this.status = builder.status;
        this.httpCode = builder.httpCode;
        this.sequenceNumber = builder.sequenceNumber;
        this.headers = new LinkedList<>();
        for (String header : builder.headers) {
            // A case-insensitive prefix match is done, so "Cookie: a" and "cookie: a" are both
            // dropped.
            if (!header.regionMatches(true, 0, "Set-Cookie", 0, "Set-Cookie".length())
                    && !header.regionMatches(true, 0, "Cookie", 0, "Cookie".length())
                    && !header.regionMatches(true, 0, "Set-Cookie2", 0, "Set-Cookie2".length())) {
                // Carriage returns and line feeds are removed, so "X: a\r\n" is stored as "X: a".
                this.headers.add(header.replaceAll("[\n\r]", ""));
            }
        }
        // Copying the body means later changes to the builder's array do not alter this response.
        this.body = new byte[builder.body.length];
        System.arraycopy(builder.body, 0, this.body, 0, builder.body.length);
    }

    @Override
    public int getHttpCode() {
        return httpCode;
    }

    @Override
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    /**
     * @return headers
     */
    @Override
    public List<String> getHeaders() {
        return headers;
    }

    /**
     * @return header names mapped to their values
     */

    @Override
    public Map<String, String> getHeaderMap() {
        // Each header is split at its first colon; the name is kept as is and the value is
        // trimmed, so "Content-Type: text/plain" maps "Content-Type" to "text/plain". Headers
        // without a colon are skipped, and for repeated names the later header wins. A new map is
        // built on every call.
        HashMap<String, String> headerNameHeaderValue = new HashMap<String, String>();
        for (String header : headers) {
            if (header.indexOf(':', 0) != -1) {
                headerNameHeaderValue.put(header.substring(0, header.indexOf(':', 0)), header.substring(header.indexOf(':', 0) + 1, header.length()).trim());
            }
        }
        return headerNameHeaderValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelResponse)) {
            return false;
        }

        final ChannelResponse other = (ChannelResponse) o;

        // status cannot be null here because build() rejects a null status.
        return this.status.equals(other.status)
                && Arrays.equals(this.body, other.body)
                && this.headers.equals(other.headers)
                && this.httpCode == other.httpCode
                && this.sequenceNumber == other.sequenceNumber;
    }

    @Override
    public AstTransferStatus getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, so equal responses get equal hash codes.
        int hashCode = 17;
        hashCode = 31 * hashCode + this.status.hashCode();
        hashCode = 31 * hashCode + Arrays.hashCode(this.body);
        hashCode = 31 * hashCode + this.headers.hashCode();
        hashCode = 31 * hashCode + this.httpCode;
        hashCode = 31 * hashCode + this.sequenceNumber;

        return hashCode;
    }

    /**
     * @return String
     */
    @Override
    public String toString() {
        // Reports only the body size, for example "12 bytes." plus a newline, leaving out headers
        // and body content.
        StringBuffer tmp = new StringBuffer();
        tmp.append(getBody().length + " bytes.\n");
        return tmp.toString();
    }
}
