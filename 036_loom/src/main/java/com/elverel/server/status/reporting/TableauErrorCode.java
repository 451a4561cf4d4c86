package com.elverel.server.status.reporting;

/**
 * A numeric error code that identifies one error site. Its string form is the code as eight
 * upper-case hex digits, e.g. "0x58D2DA4D", which is how callers compare codes.
 */
public final class TableauErrorCode {
    private final int code;

    public TableauErrorCode(int code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TableauErrorCode && ((TableauErrorCode) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.format("0x%08X", code);
    }
}
