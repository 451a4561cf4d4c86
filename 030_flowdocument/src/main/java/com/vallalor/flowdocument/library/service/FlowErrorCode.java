/*
 * Holds the numeric error code for an invalid flow document file.
 */
package com.vallalor.flowdocument.library.service;

public final class FlowErrorCode {
    public static int FLOW_FILE_INVALID_DOCUMENT = 280003;
}
