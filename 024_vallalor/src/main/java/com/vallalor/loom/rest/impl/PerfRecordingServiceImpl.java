package com.vallalor.loom.rest.impl;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.rest.services.PerfRecordingService;

/** Performance recording is done by the native layer, per flow edit session. */
public class PerfRecordingServiceImpl implements PerfRecordingService {

    @Override
    public void startPerfRecording(FlowEditSession flowEditSession) {
        NativeApiSingleton.getInstance().startPerfRecording(flowEditSession);
    }

    /** The native layer's recording of the session (Base64), or null when nothing was recorded. */
    @Override
    public String stopPerfRecording(FlowEditSession flowEditSession, String displayName) {
        return NativeApiSingleton.getInstance().stopPerfRecording(flowEditSession);
    }
}
