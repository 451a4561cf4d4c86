/*
 * Gathers the settings of one flow request in a mutable message: the document to run, the run-to
 * targets, the compilation mode, binning choices, an optional filter and field order, the
 * requesting user, publishing server URLs and several flags. Setters return this, so a caller
 * builds the message in one chained expression and then hands it on. Every getter returns its
 * stored field as set, except getFlowRequestSource, which supplies a default when the field is
 * null.
 */
package com.vallalor.loom.rest.api.flowRequest;

import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.common.FieldOrder;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.execution.engine.binStrategy.BinSelector;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.rest.api.flowOperations.Filter;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

public class FlowRequestMsg {
    private List<RunToSpecifier> runToSpecifiers;
    private String prevNodeId;

    private UUID flowRunId;

    private String localFileName;

    private CompilationMode compMode;

    /**
     * Package-private rather than private, so code in this package can read or write it without
     * going through the accessors.
     */
    boolean includeFlowMetadata;

    private boolean includeExecutionPlans;

    private LoomDoc doc;

    private Filter filter;

    private BinSelector binSelector;

    /**
     * Stored apart from the string-keyed binStrategies map; this class passes both through
     * untouched and makes no choice between them.
     */
    private BinStrategy defaultBinStrategy;

    private Map<String, BinStrategy> binStrategies;

    private String orderingPolicy;

    @Nullable
    private FieldOrder fieldOrder;

    /**
     * Boxed Long, so an unset user id reads as null rather than zero; a caller that unboxes it
     * must check for null first.
     */
    private Long flowUserId;

    private Map<String, String> publishingServerUrls;
    private boolean allIncremental;

    private FlowRequestSource flowRequestSource;

    public List<RunToSpecifier> getRunToSpecifiers() {
        return runToSpecifiers;
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to that list show
     * through this message.
     */
    public FlowRequestMsg setRunToSpecifiers(List<RunToSpecifier> runToSpecifiers) {
        this.runToSpecifiers = runToSpecifiers;
        return this;
    }

    public String getPrevNodeId() {
        return prevNodeId;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public FlowRequestMsg setLocalFileName(String val) {
        this.localFileName = val;
        return this;
    }

    public CompilationMode getCompMode() {
        return this.compMode;
    }

    public FlowRequestMsg setCompMode(CompilationMode val) {
        this.compMode = val;
        return this;
    }

    public boolean getIncludeFlowMetadata() {
        return this.includeFlowMetadata;
    }

    public FlowRequestMsg setIncludeFlowMetadata(boolean val) {
        this.includeFlowMetadata = val;
        return this;
    }

    public boolean getIncludeExecutionPlans() {
        return this.includeExecutionPlans;
    }

    public FlowRequestMsg setIncludeExecutionPlans(boolean val) {
        this.includeExecutionPlans = val;
        return this;
    }

    public LoomDoc getDoc() {
        return this.doc;
    }

    public FlowRequestMsg setDoc(LoomDoc val) {
        this.doc = val;
        return this;
    }

    public BinSelector getBinSelector() {
        return this.binSelector;
    }

    /**
     * Accepts null, which clears any selector set before.
     */
    public FlowRequestMsg setBinSelector(@Nullable BinSelector binSelector) {
        this.binSelector = binSelector;
        return this;
    }

    public BinStrategy getDefaultBinStrategy() {
        return this.defaultBinStrategy;
    }

    public FlowRequestMsg setDefaultBinStrategy(BinStrategy val) {
        this.defaultBinStrategy = val;
        return this;
    }

    public Map<String, BinStrategy> getBinStrategies() {
        return this.binStrategies;
    }

    public FlowRequestMsg setBinStrategies(Map<String, BinStrategy> val) {
        this.binStrategies = val;
        return this;
    }

    public String getOrderingPolicy() {
        return this.orderingPolicy;
    }

    public FlowRequestMsg setOrderingPolicy(String val) {
        this.orderingPolicy = val;
        return this;
    }

    public FieldOrder getFieldOrder() {
        return this.fieldOrder;
    }

    public FlowRequestMsg setFieldOrder(@Nullable FieldOrder fieldOrder) {
        this.fieldOrder = fieldOrder;
        return this;
    }

    public UUID getFlowRunId() {
        return flowRunId;
    }

    public FlowRequestMsg setFlowRunId(UUID flowRunId) {
        this.flowRunId = flowRunId;
        return this;
    }

    public Long getFlowUserId() {
        return this.flowUserId;
    }

    public FlowRequestMsg setFlowUserId(Long flowUserId) {
        this.flowUserId = flowUserId;
        return this;
    }

    public Map<String, String> getPublishingServerUrls() {
        return publishingServerUrls;
    }

    public FlowRequestMsg setPublishingServerUrls(Map<String, String> publishingServerUrls) {
        this.publishingServerUrls = publishingServerUrls;
        return this;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public boolean isAllIncremental() {
        return this.allIncremental;
    }

    public FlowRequestMsg setAllIncremental(boolean allIncremental) {
        this.allIncremental = allIncremental;
        return this;
    }

    /**
     * Returns FlowOperationApi whenever the field is null, including after
     * setFlowRequestSource(null); the stored field itself stays null, so the default is applied
     * afresh on each read.
     */
    public FlowRequestSource getFlowRequestSource() {
        return flowRequestSource != null ? flowRequestSource : FlowRequestSource.FlowOperationApi;
    }

    public FlowRequestMsg setFlowRequestSource(FlowRequestSource flowRequestSource) {
        this.flowRequestSource = flowRequestSource;
        return this;
    }
}
