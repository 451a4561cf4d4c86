/*
 * Each event is built as a list of LtEventPayloadEntry and handed to the LoomEmitter singleton
 * together with the edit session. flowPayload and documentPayload return fresh mutable lists,
 * which the event methods extend with their own entries. The completion events are emitted only
 * for a terminal running status. Whether the Endeavour client starts depends on the licensing
 * context given at construction.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.telemetry.LoomEmitter;
import com.vallalor.loom.common.telemetry.LtApprovedString;
import com.vallalor.loom.common.telemetry.LtEventPayloadEntry;
import com.vallalor.loom.common.telemetry.LtEventType;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.RunningStatus;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestMsg;
import com.vallalor.loom.rest.api.schema.FullFlowMetadata;
import com.vallalor.loom.rest.services.ILicensingService;
import com.vallalor.loom.rest.services.TelemetryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Telemetry of the local app: flow runs, output node runs, document updates and publishing are
 * emitted through the LoomEmitter, and the Endeavour client is started only while the app holds a
 * valid licence.
 */
public class LocalTelemetryService implements TelemetryService {

    /**
     * May be null; startEndeavour then treats the licence as missing.
     */
    private final LicensingContext licensingContext;

    public LocalTelemetryService(LicensingContext licensingContext) {
        this.licensingContext = licensingContext;
    }

    @Override
    public void sendFlowStartedTelemetry(FlowState flowState, FlowRequestMsg flowRequestMsg, FlowEditSession flowEditSession) {
        // A fresh list, so the request entries can be appended to it.
        List<LtEventPayloadEntry> payload = flowPayload(flowState);
        // Without a request, only the flow entries are sent.
        if (flowRequestMsg != null) {
            payload.add(new LtEventPayloadEntry("compilationMode", flowRequestMsg.getCompMode()));
            payload.addAll(documentPayload(flowRequestMsg.getDoc()));
        }
        LoomEmitter.getInstance().emit(LtEventType.FlowStarted, payload, flowEditSession);
    }

    @Override
    public void checkStatusAndSendFlowCompleteTelemetry(FlowState flowState, FlowEditSession flowEditSession) {
        // Nothing is remembered between calls, so every call with a terminal state emits the event
        // again; non-terminal states emit nothing.
        if (isTerminal(flowState)) {
            LoomEmitter.getInstance().emit(LtEventType.FlowCompleted, flowPayload(flowState), flowEditSession);
        }
    }

    @Override
    public void checkStatusAndSendOutputNodeRunCompletedTelemetry(FlowState flowState, FlowEditSession flowEditSession) {
        // Same terminal-status rule as the flow-completed event, with a different event type.
        if (isTerminal(flowState)) {
            LoomEmitter.getInstance().emit(LtEventType.OutputNodeRunCompleted, flowPayload(flowState), flowEditSession);
        }
    }

    @Override
    public void sendDocumentUpdatedTelemetry(LoomDoc loomDoc, boolean isManagedFlow, FlowEditSession flowEditSession) {
        List<LtEventPayloadEntry> payload = documentPayload(loomDoc);
        // Appended after the node counts, so it is present even when the document payload is
        // empty.
        payload.add(new LtEventPayloadEntry("isManagedFlow", isManagedFlow));
        LoomEmitter.getInstance().emit(LtEventType.DocumentUpdated, payload, flowEditSession);
    }

    @Override
    public void sendFlowPublishedTelemetry(boolean isManagedFlow, MaestroSoftwareVersion softwareVersionObj, String appHost,
                                           String appVersionFullString, String appVersionBuild, boolean isSiteExtract,
                                           String hyperVer, String hyperVersionFullString, String hyperMinimumNativeSdkVersion,
                                           String loomRegisteredConnectors, FlowEditSession flowEditSession) {
        // Only the values listed below go into the payload; the other parameters are not sent.
        List<LtEventPayloadEntry> payload = new ArrayList<>();
        payload.add(new LtEventPayloadEntry("isManagedFlow", isManagedFlow));
        // A null version object passes null on to GetVersion instead of failing here.
        payload.add(new LtEventPayloadEntry("softwareVersion",
                LtApprovedString.GetVersion(softwareVersionObj == null ? null : softwareVersionObj.getVersionString())));
        payload.add(new LtEventPayloadEntry("appVersion", LtApprovedString.GetVersion(appVersionFullString)));
        // The build string goes through GetBuildVersion, not GetVersion.
        payload.add(new LtEventPayloadEntry("appBuild", LtApprovedString.GetBuildVersion(appVersionBuild)));
        payload.add(new LtEventPayloadEntry("isSiteExtract", isSiteExtract));
        payload.add(new LtEventPayloadEntry("hyperVersion", LtApprovedString.GetVersion(hyperVersionFullString)));
        payload.add(new LtEventPayloadEntry("hyperMinimumNativeSdkVersion", LtApprovedString.GetVersion(hyperMinimumNativeSdkVersion)));
        LoomEmitter.getInstance().emit(LtEventType.PublishFlow, payload, flowEditSession);
    }

    @Override
    public void sendOutputNodeRunStartedTelemetry(FlowState flowState, FullFlowMetadata flowMetadata,
                                                  FlowRequestMsg flowRequestMsg, FlowEditSession flowEditSession) {
        List<LtEventPayloadEntry> payload = flowPayload(flowState);
        // nodeCount here is the size of the node-to-schema map, and outputCount is the number of
        // run-to specifiers; each is added only when its source is present.
        if (flowMetadata != null && flowMetadata.getNodeToSchema() != null) {
            payload.add(new LtEventPayloadEntry("nodeCount", flowMetadata.getNodeToSchema().size()));
        }
        if (flowRequestMsg != null && flowRequestMsg.getRunToSpecifiers() != null) {
            payload.add(new LtEventPayloadEntry("outputCount", flowRequestMsg.getRunToSpecifiers().size()));
        }
        LoomEmitter.getInstance().emit(LtEventType.OutputNodeRunStarted, payload, flowEditSession);
    }

    /**
     * Starts the Endeavour client when the current licensing service reports a valid licence.
     *
     * @return whether it was started
     */
    @Override
    public boolean startEndeavour() {
        // A null context and a null service both end in false, the same as an invalid licence.
        ILicensingService licensingService = licensingContext == null ? null : licensingContext.getLicensingService();
        if (licensingService == null || !licensingService.hasValidLicense()) {
            return false;
        }
        // Reached only with a valid licence.
        LoomEmitter.getInstance().initializeEndeavourClient(null);
        return true;
    }

    private static boolean isTerminal(FlowState flowState) {
        // A null at any level counts as not terminal.
        return flowState != null && flowState.status != null && flowState.status.runningStatus != null
                && flowState.status.runningStatus.isTerminal();
    }

    private static List<LtEventPayloadEntry> flowPayload(FlowState flowState) {
        List<LtEventPayloadEntry> payload = new ArrayList<>();
        if (flowState != null) {
            // flowId is added whenever a state is given, even with a null uuid; runningStatus is
            // added only when present, and a null state gives an empty list.
            payload.add(new LtEventPayloadEntry("flowId", flowState.uuid));
            RunningStatus runningStatus = flowState.status == null ? null : flowState.status.runningStatus;
            if (runningStatus != null) {
                payload.add(new LtEventPayloadEntry("runningStatus", runningStatus));
            }
        }
        return payload;
    }

    /** The node count and the count of each node type. */
    private static List<LtEventPayloadEntry> documentPayload(LoomDoc loomDoc) {
        List<LtEventPayloadEntry> payload = new ArrayList<>();
        // A null document or node map gives an empty list, so no nodeCount or nodeInfo entries are
        // sent.
        if (loomDoc == null || loomDoc.getAllNodes() == null) {
            return payload;
        }
        // The TreeMap keeps types sorted by simple class name, so nodeInfo has a stable order; for
        // example, two nodes of one class and one of another give counts 2 and 1, with nodeCount
        // 3.
        Map<String, Integer> nodeTypes = new TreeMap<>();
        for (Node node : loomDoc.getAllNodes().values()) {
            // Nodes are counted by their runtime class, so each subclass gets its own count.
            nodeTypes.merge(node.getClass().getSimpleName(), 1, Integer::sum);
        }
        payload.add(new LtEventPayloadEntry("nodeCount", loomDoc.getAllNodes().size()));
        payload.add(new LtEventPayloadEntry("nodeInfo", LtApprovedString.GetNodeInfo(nodeTypes)));
        return payload;
    }
}
