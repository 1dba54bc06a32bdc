package com.privoza.networklibs.core.network;

/**
 * A failed request: the HTTP status code, or -1 when no response arrived, and its message.
 */
public class NetworkError {
    private final int statusCode;
    private final String message;

    public NetworkError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "NetworkError{statusCode=" + statusCode + ", message='" + message + "'}";
    }
}
