package com.vallalor.loom.lang.frontend;

import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.operations.FrontendCompileContext;

import javax.annotation.Nullable;

/**
 * Container for "planner-time" analysis info on a flow node
 * @param <T> - the node info class for the node
 */
public class FrontendResults<T> {

    /**
     * Types of input to node.  Types are keyed by namespace
     */
    public final TypeNamespace inputTypes;
    /**
     * Types of output from node.  Types are keyed by namespace
     */
    public final TypeNamespace outputTypes;

    /**
     * Node's comparison to the same node in the base flow.
     */
    public final NodeChangeInfo nodeChangeInfo;

    /**
     * Transformation / flow properties of this node that affect layout properties of downstream nodes
     */
    public final FlowNodeProperties nodeProperties;

    /**
     * Compile context for this node, may be null
     */
    public final FrontendCompileContext context;

    /**
        Instance specific node info
     */
    @Nullable
    public final T nodeInfo;

    /**
     * outputTypes comes first and inputTypes third. Both share a type, so swapping them still
     * compiles.
     */
    public FrontendResults(TypeNamespace outputTypes,
                           @Nullable T nodeInfo,
                           TypeNamespace inputTypes,
                           NodeChangeInfo nodeChangeInfo,
                           FlowNodeProperties nodeProperties,
                           FrontendCompileContext context) {
        this.outputTypes = outputTypes;
        this.inputTypes = inputTypes;
        this.nodeInfo = nodeInfo;
        this.nodeChangeInfo = nodeChangeInfo;
        this.nodeProperties = nodeProperties;
        this.context = context;
    }

    public FrontendResults(TypeNamespace outputTypes,
                           @Nullable T nodeInfo,
                           TypeNamespace inputTypes,
                           NodeChangeInfo nodeChangeInfo,
                           FlowNodeProperties nodeProperties) {
        // Leaves the compile context null.
        this(outputTypes, nodeInfo, inputTypes, nodeChangeInfo, nodeProperties, null);
    }

    public FrontendResults(TypeNamespace outputTypes,
                           @Nullable T nodeInfo,
                           TypeNamespace inputTypes,
                           NodeChangeInfo nodeChangeInfo) {
        // Uses a new empty FlowNodeProperties, so nodeProperties is not null here, while context
        // is.
        this(outputTypes, nodeInfo, inputTypes, nodeChangeInfo, new FlowNodeProperties(), null);
    }
}
