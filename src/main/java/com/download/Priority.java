package com.download;

/**
 * Scheduling priority of a request. RequestBuilder gives every request MEDIUM.
 */
public enum Priority {
    MEDIUM
}
