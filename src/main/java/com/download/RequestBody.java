package com.download;

/**
 * Bytes sent with a request, typed by the request's content type.
 */
public class RequestBody {

    /**
     * Sent as is. With no content type the body is untyped.
     */
    private final byte[] content;

    public RequestBody(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
