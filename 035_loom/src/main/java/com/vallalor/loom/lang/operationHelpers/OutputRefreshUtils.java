package com.vallalor.loom.lang.operationHelpers;

import com.elverel.server.status.reporting.TableauErrorCode;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputRefreshOptions;
import com.vallalor.loom.doc.fileformat.v2020_2_1.RefreshByOutput;
import com.vallalor.loom.doc.versioning.utils.IncrementalRefreshUtils;
import com.vallalor.loom.exceptions.frontend.InvalidIncrementalConfiguration;
import com.vallalor.loom.lang.api.runto.RunType;
import com.vallalor.loom.lang.frontend.FrontendContext;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads an output node's refresh options: which operation (create, append, truncate) a full or an
 * incremental run performs, and whether the incremental refresh settings of the flow hold together.
 */
public final class OutputRefreshUtils {
    private OutputRefreshUtils() {
    }

    /**
     * The operation an output performs in this run. Without refresh options it creates the output.
     * A FULL run uses the full-refresh operation, an INCREMENTAL run the incremental one, and a
     * DEFAULT run whichever the options name as default. An output that can't refresh
     * incrementally (supportsIncremental false) always uses the full-refresh operation.
     */
    public static OutputOperationType getOutputOperationTypeFromProperties(Map<String, NodeProperty> nodeProperties,
                                                                           RunType runType,
                                                                           boolean supportsIncremental) {
        NodeProperty property = nodeProperties == null ? null : nodeProperties.get(OutputRefreshOptions.class.getName());
        if (!(property instanceof OutputRefreshOptions)) {
            return OutputOperationType.outputOperationTypeCreate;
        }
        OutputRefreshOptions options = (OutputRefreshOptions) property;
        boolean incremental = supportsIncremental
                && (runType == RunType.INCREMENTAL || (runType != RunType.FULL && options.isIncrementalDefault()));
        OutputOperationType type = incremental ? options.getIncrementalOutputOperationType() : options.getOutputOperationType();
        return type != null ? type : OutputOperationType.outputOperationTypeCreate;
    }

    /**
     * Adds an error to each node whose enabled incremental refresh names no control field, or an
     * output node that is not in the flow.
     */
    public static void addRefreshOptionsErrorsToContext(FrontendContext context, ParameterScope parameterScope,
                                                        Map<String, PrecompiledNode> allNodes) {
        if (context.getNodePropertiesPerNode() == null || context.getNodePropertiesPerNode().getNodeProperties() == null) {
            return;
        }
        Map<String, RefreshByOutput> refreshes =
                IncrementalRefreshUtils.getEnabledRefreshByOutput(context.getNodePropertiesPerNode().getNodeProperties());
        for (Map.Entry<String, RefreshByOutput> entry : refreshes.entrySet()) {
            PrecompiledNode node = allNodes.get(entry.getKey());
            if (node == null) {
                continue;
            }
            RefreshByOutput refresh = entry.getValue();
            if (StringUtils.isBlank(refresh.getControlFieldName())) {
                context.addNodeError(node.getNodePath(),
                        new InvalidIncrementalConfiguration(new TableauErrorCode(1544091203), "/controlFieldName"));
            }
            if (refresh.getOutputNodeId() != null && !allNodes.containsKey(refresh.getOutputNodeId())) {
                context.addNodeError(node.getNodePath(),
                        new InvalidIncrementalConfiguration(new TableauErrorCode(1544091204), "/outputNodeId"));
            }
        }
    }
}
