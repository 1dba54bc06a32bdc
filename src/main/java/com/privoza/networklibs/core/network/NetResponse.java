package com.privoza.networklibs.core.network;

/**
 * Envelope of every content-server answer: {"meta": {"success": true}, "data": {...}}.
 */
public class NetResponse<T> {
    private Meta meta;
    private T data;

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }

    public static class Meta {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
