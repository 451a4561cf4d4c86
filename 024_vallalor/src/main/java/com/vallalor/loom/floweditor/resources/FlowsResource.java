/*
 * Serves the /api/flows endpoints the flow editor uses to open a draft for a flow, look up an
 * existing draft, search flows, read and change how a flow's connection credentials are embedded,
 * and accept page-load timing metrics from the client. Draft and connection calls pass the flow
 * LUID straight to DraftsService or FlowConnectionsService. Search creates a new adaptor from
 * VizportalAdaptorFactory on each call and maps its results to FlowMetadata. Timing metrics are
 * filtered against KNOWN_METRICS, then sent to the Instrumenter under the reported names and to
 * the structured log under the mapped names.
 */
package com.vallalor.loom.floweditor.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.resources.model.connections.SetConnectionsEmbeddingModeRequest;
import com.vallalor.loom.floweditor.services.connections.FlowConnectionsEmbeddingMetadata;
import com.vallalor.loom.floweditor.services.connections.FlowConnectionsService;
import com.vallalor.loom.floweditor.services.drafts.Draft;
import com.vallalor.loom.floweditor.services.drafts.DraftMetadata;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.floweditor.services.exceptions.NotFoundException;
import com.vallalor.loom.floweditor.services.flows.FlowMetadata;
import com.vallalor.loom.floworchestration.utils.Instrumenter;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "flows")
@RequestMapping("/api/flows")
@RestController
@Conditional(FlowEditorMode.class)
public class FlowsResource {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(FlowsResource.class);
    private final static StructuredLogger STRUCTURED_LOGGER = StructuredLogger.getLogger(FlowsResource.class);
    /**
     * Event type attached to each structured log entry that reportPltMetrics writes.
     */
    private final static EventType EVENT = EventType.fromString("pwa-plt-metrics");
    /*
     * Reported metrics that are not in this map are not logged to PWA's PLT.
     */
    private final static Map<String, String> KNOWN_METRICS;
    static {
        // Keys are metric names as the client reports them, and values are the names written to
        // the structured log. Only the first entry renames its metric, so WebApp.loadDraft is
        // logged as loadDraft; every other name is logged unchanged. All six values are distinct.
        Map<String, String> knownMetrics = new HashMap<String, String>();
        knownMetrics.put("WebApp.loadDraft", "loadDraft");
        knownMetrics.put("configurationLoaded", "configurationLoaded");
        knownMetrics.put("initScriptLoaded", "initScriptLoaded");
        knownMetrics.put("initialRenderComplete", "initialRenderComplete");
        knownMetrics.put("localizationLoaded", "localizationLoaded");
        knownMetrics.put("spinnerShown", "spinnerShown");
        // Wrapped as unmodifiable so the lookup table cannot change after class initialization.
        KNOWN_METRICS = Collections.unmodifiableMap(knownMetrics);
    }

	private final DraftsService draftsService;
	private final FlowConnectionsService flowConnectionsService;
    private final VizportalAdaptorFactory adaptorFactory;

	public FlowsResource(DraftsService draftsService, FlowConnectionsService flowConnectionsService,
            VizportalAdaptorFactory adaptorFactory) {
		this.draftsService = draftsService;
		this.flowConnectionsService = flowConnectionsService;
        this.adaptorFactory = adaptorFactory;
	}

	@Timed
	@Operation(summary = "getFlowDraft", operationId = "getFlowDraft")
	@RequestMapping(value = "/{flowLuid}/draft", method = RequestMethod.GET)
	@Instrumented("getFlowDraft.draft")
	public Draft getFlowDraft(@PathVariable("flowLuid") String flowLuid) {
		// Delegates to getOrCreateDraftFromFlow. Unlike getAssociatedDraft, this endpoint does not
		// itself throw NotFoundException when no draft is found.
		return draftsService.getOrCreateDraftFromFlow(flowLuid);
	}

	@Timed
	@Operation(summary = "getAssociatedDraft", operationId = "getAssociatedDraft")
	@RequestMapping(value = "/{flowLuid}/associatedDraft", method = RequestMethod.GET)
	@Instrumented("getAssociatedDraft.associatedDraft")
	public DraftMetadata getAssociatedDraft(@PathVariable("flowLuid") String flowLuid) {
        // An empty result becomes a NotFoundException carrying the DraftForFlowNotFoundError key
        // and the LUID, instead of a null body.
        final Optional<DraftMetadata> draftMetadataResult = draftsService.findDraftMetadataForFlow(flowLuid);
        if (draftMetadataResult.isPresent()) {
            return draftMetadataResult.get();
        } else {
            throw new NotFoundException("DraftForFlowNotFoundError", flowLuid);
        }
	}

	@Timed
	@Operation(summary = "getFlows", operationId = "getFlows")
	@RequestMapping(value = "/search", method = RequestMethod.GET)
	@Instrumented("getFlows.search")
	public List<FlowMetadata> getFlows(@RequestParam Map<String, String> filters) throws VizportalApiException {
		// Every query parameter is passed through as a filter without checking its key. A new
		// adaptor is created per request, and each result keeps only its flow id, name and project
		// id.
		return adaptorFactory.create().findFlows(filters).stream()
		    .map( f -> new FlowMetadata(f.getFlowId(), f.getFlowName(), f.getProjectId()))
		    .collect(Collectors.toList());
	}

    @Operation(summary = "getConnectionsEmbeddingMetadata", operationId = "getConnectionsEmbeddingMetadata")
    @RequestMapping(value = "/{flowLuid}/connectionsEmbeddingMetadata", method = RequestMethod.GET)
    public FlowConnectionsEmbeddingMetadata getConnectionsEmbeddingMetadata(
    		@PathVariable("flowLuid") String flowLuid) {
    	// Returns the service's embedding metadata for the flow without changing it.
    	return flowConnectionsService.getFlowCredentialsEmbeddingMetadata(flowLuid);
    }

    @Operation(summary = "setConnectionEmbeddingModea", operationId = "setConnectionEmbeddingMode")
    @RequestMapping(value = "/{flowLuid}/setConnectionEmbeddingMode", method = RequestMethod.PUT)
    @Instrumented("setConnectionEmbeddingModea.setConnectionEmbeddingMode")
    public FlowConnectionsEmbeddingMetadata setConnectionEmbeddingMode(
    	    @PathVariable("flowLuid") String flowLuid,
    	    @RequestBody SetConnectionsEmbeddingModeRequest request) {
    	// Only the embedding mode choice is taken from the request body; the flow LUID comes from
    	// the path.
    	return flowConnectionsService.setFlowCredentialsEmbeddingMetadata(
    			flowLuid, request.getEmbeddingModeChoice());
    }
    
    @Timed
    @Operation(summary = "reportPltMetrics", operationId = "reportPltMetrics")
    @RequestMapping(value = "/reportPltMetrics", method = RequestMethod.POST)
    @Instrumented("flows.reportPltMetrics")
    public void reportPltMetrics(@RequestBody Map<String, Integer> metrics) {
            // Filtering comes first. A null or empty map, or one whose entries are all unknown or
            // null, stops here without emitting any event or log entry.
            metrics = filterMetrics(metrics);
            if(null == metrics || metrics.isEmpty()) {
                return;
            }

            // Each metric left after filtering becomes one property on a single flow.plt event,
            // under the client's metric name.
            Instrumenter.EventBuilder event = Instrumenter.createEvent("flow.plt");
            for (Map.Entry<String, Integer> metric : metrics.entrySet()) {
                    event.addProp(metric.getKey(), metric.getValue());
            }

            // The event is emitted before the structured log attributes are built.
            Instrumenter.instrument(event);

            /*
                * Send the metrics to the structured log, converting each reported
                * metric name to its logged name.
                */
            Map<String, Object> attributes =
                    metrics.entrySet()
                            .stream()
                            .collect(Collectors.toMap(e -> KNOWN_METRICS.get(e.getKey()), Map.Entry::getValue));

            // The attribute keys are the mapped names from KNOWN_METRICS. filterMetrics kept only
            // known keys, so the lookup never yields null, and the mapped names are distinct, so
            // toMap sees no duplicate keys. For example, {WebApp.loadDraft=1200} is logged as
            // loadDraft=1200.
            STRUCTURED_LOGGER.info(
                    EVENT,
                    new StructuredLogAttributeMap(attributes.entrySet()));
    }

    /**
     * Keeps only the entries whose key is in KNOWN_METRICS and whose value is non-null. For
     * {spinnerShown=40, foo=5, localizationLoaded=null} it returns {spinnerShown=40} and logs a
     * warning, because one of the three entries survived.
     */
    private static Map<String, Integer> filterMetrics(Map<String, Integer> metrics) {
            // Null or empty input is returned as it is after a warning, so the caller has to
            // handle both cases.
            if (null == metrics || metrics.isEmpty()) {
                    LOGGER.warn("reportPltMetrics called with no metrics.");
                    return metrics;
            }

            // The non-null value check matters because Collectors.toMap throws on a null value, so
            // a single null metric would otherwise fail the whole request.
            Map<String, Integer> knownMetricsReported = metrics.keySet().stream()
                    .filter(m -> KNOWN_METRICS.containsKey(m) && metrics.get(m) != null)
                    .collect(Collectors.toMap(s -> s, metrics::get));

            // Comparing sizes shows that some entries were dropped, but not which ones.
            if (knownMetricsReported.size() != metrics.size()) {
                    LOGGER.warn("some metrics were unknown or null");
            }

            return knownMetricsReported;
    }
}
