/*
 * Holds shared constants: two byte sizes, a publish type string, two HTTP header names and a
 * request-id key.
 */
package com.vallalor.loom.vizportal.restApi.shared;

public class Constants {
    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes (2 MiB); the threshold below is 64 * 1024 * 1024 =
     * 67,108,864 bytes.
     */
    public static final int UPLOAD_CHUNK_SIZE = 1024 * 1024 * 2;

    public static final int PUBLISH_FILE_SIZE_THRESHOLD = 64 * 1024 * 1024;
    public static final String PUBLISH_FLOW_TYPE = "tfl";

    public static final String TABLEAU_AUTH_HEADER = "X-Tableau-Auth";

    public static final String X_TABLEAU_TRACE_ID = "X-Tableau-Trace-Id";
    public static final String MDC_REQUEST_ID = "requestId";
}
