package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;

import java.io.IOException;

/**
 * Start and stop work on the same flow edit session. The stop result is Base64 text, and
 * displayName is only a prefix without timestamp or extension.
 */
public interface PerfRecordingService {
    /**
     * Start new perf recording session
     *
     * @param flowEditSession of the request
     */
    void startPerfRecording(FlowEditSession flowEditSession);

    /**
     * Stop existing perf recording session and get the recording results in the
     * format of binary file
     *
     * @param flowEditSession of the request
     * @param displayName     is the file name prefix. Note: It does not include
     *                        timestamp and extension.
     * @return the binary format of perf recording as a Base64 encoded string
     */
    String stopPerfRecording(FlowEditSession flowEditSession,
                             String displayName)
            throws IOException;
}
