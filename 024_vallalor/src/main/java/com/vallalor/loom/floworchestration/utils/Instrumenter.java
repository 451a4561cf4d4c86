/*
 * Collects key-value properties for one instrumentation event and emits them. Callers get a
 * builder from createEvent and chain add calls that copy fields from documents, orchestration
 * context, run status, errors and actors into a flat map. They then pass the builder to
 * instrument, which publishes a copy of the map through the JMX client when one was found at class
 * load, and logs it when info logging is on. Keys are fixed strings, some with the meta or doc
 * prefix, and a later add call overwrites any key an earlier one set.
 */
package com.vallalor.loom.floworchestration.utils;

import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentMetadata;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.floworchestration.FlowRunTiming;
import com.vallalor.loom.floworchestration.context.FlowOrchestrationContext;
import com.vallalor.loom.floworchestration.errors.FlowProcessorError;
import com.vallalor.loom.floworchestration.errors.FlowProcessorErrorType;
import com.vallalor.loom.floworchestration.service.FlowOrchestrationService;
import com.vallalor.loom.rest.api.OutputRowCounts;
import com.vallalor.loom.rest.api.Status;
import com.vallalor.microservices.common.v1.Actor;
import com.elverel.toc.jmx.JMXClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds instrumentation events, publishes them through JMX when available and logs them.
 */

public class Instrumenter {
    private static final Logger logger = LoggerFactory.getLogger(FlowOrchestrationService.class);
    static final String EventName = "event";

    static final String metaName = "meta";
    static final String docName = "doc";
    static final String featureName = "feature";
    /**
     * The client is looked up once when the class loads; a null result means events are only
     * logged, as the static block reports.
     */
    static final JMXClient client = JMXClient.getJMXClient();

    static {
        logger.info("JMXClient is {}. metrics would be {}", client == null ? "null" : "present", client == null ? "logged" : "logged and published");
    }

    /**
     * A null builder is ignored. Otherwise a copy of its properties is emitted, so changing the
     * builder afterwards does not affect this event.
     */
    public static void instrument(final EventBuilder params) {
        if (params != null) {
            instrument(params.getEventProps());
        }
    }

    /**
     * Publishing and logging are independent, so either, both or neither may happen. Each entry is
     * logged as key: 'value', joined with '; ', in HashMap iteration order, which is not fixed;
     * the string is only built when info logging is on.
     */
    public static void instrument(final Map<String, Object> params) {
        if (client != null) {
            JMXClient.getJMXClient().createEvent(params);
        }
        if (logger.isInfoEnabled()) {
            String logStr = params.entrySet()
                    .stream()
                    .map(p -> String.format("%s: '%s'", p.getKey(), p.getValue()))
                    .collect(Collectors.joining("; "));
            logger.info("log instrumentation event: [{}]", logStr);
        }
    }

    public static EventBuilder createEvent(final String name) {
        return new EventBuilder(name);
    }

    public static final class EventBuilder {

        /**
         * This map always holds the event name under the key event; the add methods write their
         * fixed keys into it.
         */
        final Map<String, Object> propsMap;

        EventBuilder(final String eventName) {
            this.propsMap = new HashMap<>();
            this.propsMap.put(EventName, eventName);
        }

        /**
         * doc must not be null, but its metadata may be; in that case only the doc.* properties
         * are added.
         */
        public EventBuilder addMaestroDocProps(final MaestroDocument doc) {
            MaestroDocumentMetadata docMetadata = doc.getMetadata();
            if (docMetadata != null) {
                propsMap.put(metaName + ".entryName", docMetadata.getFlowEntryName());
                propsMap.put(metaName + ".version.major", docMetadata.getMajorVersion());
                propsMap.put(metaName + ".version.minor", docMetadata.getMinorVersion());
                propsMap.put(metaName + ".isPackaged", docMetadata.getIsPackagedMaestroDocument());
                Set<DocumentFeature> documentFeaturesUsedInDocument = docMetadata.getDocumentFeaturesUsedInDocument();
                if (documentFeaturesUsedInDocument != null && !documentFeaturesUsedInDocument.isEmpty()) {
                    StringJoiner featureNames = new StringJoiner(";");
                    StringJoiner featureIds = new StringJoiner(";");
                    // Names and ids are added in the same pass, so the nth name and the nth id in
                    // the two joined strings belong to the same feature. For features A and B with
                    // ids 1 and 2, the values are A;B and 1;2, in the set's iteration order.
                    for (DocumentFeature feature : documentFeaturesUsedInDocument) {
                        featureNames.add(String.valueOf(feature.getFeatureName()));
                        featureIds.add(String.valueOf(feature.getId()));
                    }
                    propsMap.put(String.format("%s.%s.%s", metaName, featureName, "name"), featureNames.toString());
                    propsMap.put(String.format("%s.%s.%s", metaName, featureName, "id"), featureIds.toString());
                }
            }
            return addLoomDocProps(doc.getLoomDoc());
        }

        /**
         * A null key is ignored, but a null value is stored.
         */
        public EventBuilder addProp(String key, Object value) {
            if (key != null) {
                propsMap.put(key, value);
            }
            return this;
        }

        public EventBuilder addLoomDocProps(final LoomDoc loomDoc) {
            if (loomDoc == null) {
                return this;
            }

            propsMap.put(docName + ".version.major", loomDoc.getMajorVersion());
            propsMap.put(docName + ".version.minor", loomDoc.getMinorVersion());

            // A null node map counts as 0 nodes with an empty type string; the input node list, by
            // contrast, is used without a null check.
            Map<String, Node> nodes = loomDoc.getAllNodes();
            propsMap.put(docName + ".nodes.count", nodes != null ? nodes.size() : 0);
            propsMap.put(docName + ".nodes.types", getNodeTypesString(nodes));

            List<Node> inputNodes = loomDoc.getInputNodes();
            propsMap.put(docName + ".input.nodes.count", inputNodes.size());

            return this;
        }

        Map<String, Object> getEventProps() {
            return new HashMap<>(this.propsMap);
        }

        /**
         * Adds the run identity fields, then the context document's properties, which overwrite
         * any doc.* values set by an earlier call.
         */
        public EventBuilder addOrchestrationContextProps(final FlowOrchestrationContext flowOrchestrationContext) {
            if (flowOrchestrationContext == null) {
                return this;
            }

            propsMap.put("flowOrchestrationId", flowOrchestrationContext.getOrchestrationId());
            propsMap.put("flowName", flowOrchestrationContext.getFlowName());
            propsMap.put("flowRunSpecId", flowOrchestrationContext.getFlowRunSpecId());
            propsMap.put("userId", flowOrchestrationContext.getFlowUserId());
            return addLoomDocProps(flowOrchestrationContext.getLoomDoc());
        }

        public EventBuilder addStatusProps(Status latestStatus) {
            if (latestStatus == null) {
                return this;
            }
            propsMap.put("runningStatus", latestStatus.runningStatus);
            propsMap.put("dataVersion", latestStatus.dataVersion);
            propsMap.put("numberOutputsEvaluated", latestStatus.numberOutputsEvaluated);

            OutputRowCounts outputRowCounts = latestStatus.outputRowCounts;
            if (outputRowCounts != null) {
                // Sums rowCount across every output: counts of 10 and 5 give 15, and an empty map
                // gives 0.
                Long totalRows = outputRowCounts.outputRowCounts.values().stream()
                        .mapToLong(rc -> rc.rowCount)
                        .reduce(0L, (rc1, rc2) -> rc1 + rc2);
                // ideally, track every row count or minimum/maximum, but this is probably enough
                propsMap.put("outputRowCounts.numberOutputsEvaluated", totalRows);
            }

            FlowRunTiming flowRunTiming = latestStatus.flowRunTiming;
            if (flowRunTiming != null) {
                propsMap.put("flowRunTiming.startTime", flowRunTiming.getStartTime());
                long flowRunEndTime = flowRunTiming.getEndTime();
                propsMap.put("flowRunTiming.endTime", flowRunEndTime);
                // An end time of 0 or less is treated as not finished and gives duration 0. A
                // start of 1000 and an end of 4000 give 3000, in whatever unit the timing uses.
                propsMap.put("flowRunTiming.duration", flowRunEndTime > 0 ? (flowRunEndTime - flowRunTiming.getStartTime()) : 0L);
            }
            return this;
        }

        public EventBuilder addErrorProps(FlowProcessorError error) {
            if (error == null) {
                return this;
            }
            // The error type is read without a null check, so an error must always carry one.
            FlowProcessorErrorType errorType = error.getFlowProcessorErrorType();
            propsMap.put("errorType", error.getFlowProcessorErrorTypeName());
            propsMap.put("canUserFix", errorType.canUserFix());
            propsMap.put("canAdminFix", errorType.canAdminFix());
            propsMap.put("flowDocumentRelated", errorType.isFlowDocumentError());
            propsMap.put("externalError", errorType.isExternalError());
            propsMap.put("transientError", errorType.isTransientError());
            propsMap.put("tableauErrorSource", errorType.tableauErrorSource());

            return this;
        }

        /**
         * actor must not be null. The optional string fields are added only when set, while siteId
         * and userId are always written. If this and addOrchestrationContextProps are both called,
         * whichever runs last sets userId.
         */
        public EventBuilder addActorProps(Actor actor) {
            String sessionId = actor.getSessionId();
            if (sessionId != null) {
                propsMap.put("sessionId", sessionId);
            }

            propsMap.put("siteId", actor.getSiteId());

            String siteLuid = actor.getSiteLuid();
            if (siteLuid != null) {
                propsMap.put("siteLuid", siteLuid);
            }

            String userLuid = actor.getUserLuid();
            if (userLuid != null) {
                propsMap.put("userLuid", userLuid);
            }

            String username = actor.getUsername();
            if (username != null) {
                propsMap.put("username", username);
            }

            propsMap.put("userId", actor.getUserId());

            return this;
        }

    }

    /**
     * Returns each distinct base type once, joined by ';', in Set iteration order; three nodes of
     * two base types give two names. A null or empty map gives an empty string.
     */
    static String getNodeTypesString(final Map<String, Node> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return "";
        }
        return String.join(";", nodes.values().stream().map(n -> n.getBaseType().toString()).collect(Collectors.toSet()));
    }
}
