/*
 * Contract for compilers of nodes that hold other nodes. preCompile fills the precompiled node map
 * and the output endpoints that the other methods read. The default method uses them to find which
 * inner node feeds a given output namespace.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.frontend.FrontendContext;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.frontend.PrecompilerStage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public  interface ContainsNodes {

    void preCompile(Node node, PrecompilerStage precompiler, FrontendContext outerContext, List<RunToSpecifier> runToSpecifiers) throws LangUserException;

    @Nonnull Map<String,PrecompiledNode> getPrecompiledNodes();
    @Nonnull Map<String,OutputEndpoint> getOutputEndpoints();

    /**
     * A null, empty or whitespace namespace returns every precompiled node. Otherwise the result
     * is the one node that the namespace's endpoint points at, or an empty list when the namespace
     * or its node is unknown. Example: with "out" on node n1, "out" gives [n1] and "other" gives
     * [].
     */
    default Collection<PrecompiledNode> getNodesConnectedToNamespace(String namespace) {
        if (StringUtils.isBlank(namespace)) {
            return getPrecompiledNodes().values();
        }
        Map<String, OutputEndpoint> endpointMap = getOutputEndpoints();
        Map<String,PrecompiledNode> precompiledNodes = getPrecompiledNodes();
        OutputEndpoint endpoint = endpointMap.get(namespace);
        if (endpoint != null) {
            PrecompiledNode node = precompiledNodes.get(endpoint.nodeId);
            if (node != null) {
                return Collections.singletonList(node);
            }
        }
        return Collections.emptyList();
    }

    boolean isEmpty(Node node);
}
