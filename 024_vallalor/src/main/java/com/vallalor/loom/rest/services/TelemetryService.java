/*
 * Declares the operations for reporting telemetry about flow activity: a run starting or
 * finishing, output node runs starting or finishing, document updates and publishing. Every method
 * except startEndeavour takes the caller's FlowEditSession along with the event's data, and
 * returns nothing, so callers get no result back from a send.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestMsg;
import com.vallalor.loom.rest.api.schema.FullFlowMetadata;

public interface TelemetryService {
    void sendFlowStartedTelemetry(FlowState flowState, FlowRequestMsg flowRequestMsg, FlowEditSession flowEditSession);

    /**
     * Takes only the flow state and session, without the request message that the flow-started
     * event receives.
     */
    void checkStatusAndSendFlowCompleteTelemetry(FlowState flowState, FlowEditSession flowEditSession);

    void checkStatusAndSendOutputNodeRunCompletedTelemetry(FlowState flowState, FlowEditSession flowEditSession);

    void sendDocumentUpdatedTelemetry(LoomDoc loomDoc, boolean isManagedFlow, FlowEditSession flowEditSession);

    /**
     * The publish event gets the software version object and the host, version and connector
     * strings as separate parameters rather than from a FlowState, so callers must gather each
     * value themselves.
     */
    void sendFlowPublishedTelemetry(boolean isManagedFlow,
                                    MaestroSoftwareVersion softwareVersionObj,
                                    String appHost,
                                    String appVersionFullString,
                                    String appVersionBuild,
                                    boolean isSiteExtract,
                                    String hyperVer,
                                    String hyperVersionFullString,
                                    String hyperMinimumNativeSdkVersion,
                                    String loomRegisteredConnectors,
                                    FlowEditSession flowEditSession);

    /**
     * The output node start event also receives the full flow metadata, which neither completion
     * call takes.
     */
    void sendOutputNodeRunStartedTelemetry(FlowState flowState,
                                                  FullFlowMetadata flowMetadata,
                                                  FlowRequestMsg flowRequestMsg,
                                                  FlowEditSession flowEditSession);

    boolean startEndeavour();
}
