/*
 * Checked exception whose message is either given directly or built by putting an int hash code
 * into a fixed template, for example 42 giving "...session entry of 42.", while keeping the cause.
 */
package com.vallalor.loom.floweditor.exceptions;

public class SessionEntryCheckException extends Exception {
    private static final String ERROR_MSG_FORMAT = "SessionResourceManager fails to check session entry of %d.";

    public SessionEntryCheckException(String msg) {
        super(msg);
    }

    public SessionEntryCheckException(int sessionIdHashCode, Throwable ex) {
        super(String.format(ERROR_MSG_FORMAT, sessionIdHashCode), ex);
    }
}
