/*
 * Holds what a flow run needs: the document, where to run to, the compilation mode, the root
 * directory, the display properties and the adaptor. It also holds optional user, publishing,
 * authentication, incremental and gateway settings. Three constructors fill it: the two short ones
 * take a single selected node or a run-to list and set the optional settings to empty defaults,
 * while the long one takes everything. Fields are final and set once, and collections are stored
 * as passed.
 */
package com.vallalor.loom.execution.engine;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.runto.RunToNode;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class captures what you need to capture a query context
 * coming from an execution of a logical plan.
 */
public class FlowQueryContext {

    @Nonnull
    private final LoomDoc loomDoc;
    /**
     * Null rather than empty when no target is given. The first constructor yields null for a null
     * selected node and a one-element list otherwise.
     */
    @Nullable
    private final List<RunToSpecifier> runToSpecifiers;
    @Nonnull
    private final CompilationMode compilationMode;
    @Nullable
    private final NodePath prevSelectedNode;
    @Nonnull
    private final Path rootDir;
    @Nonnull
    private final DisplayProps displayProps;
    @Nonnull
    private final Optional<Long> flowUserId;
    /**
     * The short constructors store Collections.emptyMap(), which is immutable, so adding to this
     * map fails for those instances.
     */
    @Nonnull
    private final Map<String, String> publishingServerUrls;
    @Nonnull
    private final Optional<Authentication> authentication;
    @Nonnull
    private final VizportalAdaptor vizportalAdaptor;
    @Nonnull
    private final boolean allIncremental;
    /**
     * Null unless it is set through the long constructor.
     */
    @Nullable
    private final URL localGateway;

    /**
     * Wraps the selected node as a single RunToNode built from its string form, so a node path p
     * becomes [RunToNode(p.toString())]. All optional settings get empty defaults: no user id, an
     * empty URL map, no authentication, allIncremental false and no local gateway.
     */
    public FlowQueryContext(
          @Nonnull LoomDoc loomDoc,
          @Nullable NodePath selectedNode,
          @Nonnull Path rootDir,
          @Nonnull CompilationMode compilationMode,
          @Nullable NodePath prevSelectedNode,
          @Nonnull DisplayProps displayProps,
          @Nonnull VizportalAdaptor vizportalAdaptor) {
        this.loomDoc = loomDoc;
        this.rootDir = rootDir;
        this.compilationMode = compilationMode;
        this.prevSelectedNode = prevSelectedNode;
        this.displayProps = displayProps;
        // ImmutableList.of gives a list that rejects changes, unlike the lists the other
        // constructors store unchanged.
        this.runToSpecifiers =
              selectedNode == null ? null : ImmutableList.of(new RunToNode(selectedNode.toString()));
        this.flowUserId = Optional.empty();
        this.publishingServerUrls = Collections.emptyMap();
        this.authentication = Optional.empty();
        this.vizportalAdaptor = vizportalAdaptor;
        this.allIncremental = false;
        this.localGateway = null;
    }

    /**
     * The only constructor that sets the user id, publishing server URLs, authentication,
     * incremental mode and local gateway. All of them are stored as passed, with no copying and no
     * null checks.
     */
    public FlowQueryContext(
          @Nonnull LoomDoc loomDoc,
          @Nullable List<RunToSpecifier> runToSpecifiers,
          @Nonnull Path rootDir,
          @Nonnull CompilationMode compilationMode,
          @Nullable NodePath prevSelectedNode,
          @Nonnull DisplayProps displayProps,
          @Nonnull Optional<Long> flowUserId,
          @Nonnull Map<String, String> publishingServerUrls,
          @Nonnull Optional<Authentication> authentication,
          @Nonnull VizportalAdaptor vizportalAdaptor,
          boolean allIncremental,
          @Nullable URL localGateway) {
        this.loomDoc = loomDoc;
        this.rootDir = rootDir;
        this.compilationMode = compilationMode;
        this.prevSelectedNode = prevSelectedNode;
        this.displayProps = displayProps;
        this.runToSpecifiers = runToSpecifiers;
        this.flowUserId = flowUserId;
        this.publishingServerUrls = publishingServerUrls;
        this.authentication = authentication;
        this.vizportalAdaptor = vizportalAdaptor;
        this.allIncremental = allIncremental;
        this.localGateway = localGateway;
    }

    /**
     * Uses the same defaults as the first constructor but stores the run-to list as given, so a
     * caller can pass several specifiers or null.
     */
    public FlowQueryContext(
          @Nonnull LoomDoc loomDoc,
          @Nullable List<RunToSpecifier> runToSpecifiers,
          @Nonnull Path rootDir,
          @Nonnull CompilationMode compilationMode,
          @Nullable NodePath prevSelectedNode,
          @Nonnull DisplayProps displayProps,
          @Nonnull VizportalAdaptor vizportalAdaptor) {
        this.loomDoc = loomDoc;
        this.rootDir = rootDir;
        this.compilationMode = compilationMode;
        this.prevSelectedNode = prevSelectedNode;
        this.displayProps = displayProps;
        this.runToSpecifiers = runToSpecifiers;
        this.flowUserId = Optional.empty();
        this.publishingServerUrls = Collections.emptyMap();
        this.authentication = Optional.empty();
        this.vizportalAdaptor = vizportalAdaptor;
        this.allIncremental = false;
        this.localGateway = null;
    }

    @Nonnull
    public LoomDoc getLoomDoc() {
        return loomDoc;
    }

    @Nullable
    public NodePath getPrevSelectedNode() { return prevSelectedNode; }

    @Nonnull
    public Path getRootDir() {
        return rootDir;
    }

    @Nonnull
    public CompilationMode getCompilationMode() {
        return compilationMode;
    }

    @Nonnull
    public DisplayProps getDisplayProps() {
        return displayProps;
    }

    @Nullable
    public List<RunToSpecifier> getRunToSpecifiers() {
        return runToSpecifiers;
    }

    @Nonnull
    public Optional<Long> getFlowUserId() {
        return flowUserId;
    }

    @Nonnull
    public Map<String, String> getPublishingServerUrls() { return publishingServerUrls; }

    @Nonnull
    public Optional<Authentication> getAuthentication() { return authentication; }

    @Nonnull
    public VizportalAdaptor getVizportalAdaptor() { return vizportalAdaptor; }

    @Nonnull
    public boolean getAllIncremental() { return allIncremental; }

    @Nullable
    public URL getLocalGateway() { return localGateway; }
}
