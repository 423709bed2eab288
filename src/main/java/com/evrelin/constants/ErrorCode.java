/*
 * Defines named result codes, each holding a numeric long that callers read through value().
 */
package com.evrelin.constants;

public enum ErrorCode {
    SUCCED(200),
    NETWORK_ERROR(405),
    FORBIDDEN_ERROR(403);
    private final long value;

    private ErrorCode(long value) {
        this.value = value;
    }

    public long value() {
        return this.value;
    }
}
