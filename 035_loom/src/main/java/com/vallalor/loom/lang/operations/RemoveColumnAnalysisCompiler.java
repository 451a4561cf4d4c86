/*
 * Keeps a removed column available for analysis: instead of the parent's back-end step, the field
 * taken from the input entity is re-added as a prevField system field under its original name,
 * tagged with this node's id. All other compile steps come from RemoveColumnCompiler, and one
 * shared compiler serves every RemoveColumnAnalysis node.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.RemoveColumnAnalysis;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelTransforms;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.SystemUse;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

/** A node compiler for removecolumnanalysis to mark a column as for analysis (disentanglement) only.
 * we'll associate the disengangled column with columnName and record the node id.
 *
 */
public class RemoveColumnAnalysisCompiler extends RemoveColumnCompiler {

    /**
     * The class declares no fields of its own, so one instance is handed out for every node.
     */
    static final RemoveColumnAnalysisCompiler INSTANCE = new RemoveColumnAnalysisCompiler();

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(RemoveColumnAnalysis.class, RemoveColumnAnalysisCompiler::create);
    }

    public static RemoveColumnAnalysisCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                               ConnectionMetadataProvider connectionMetadataProvider,
                                               DisplayProps displayProps, Optional<Authentication> authentication) {
        // The node, expression compiler and other arguments are ignored; each call returns the
        // shared instance.
        return INSTANCE;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput,
                                     TypeEnvironment outputTypeEnv,
                                     RemoveColumnCompiler.InternalStructure internalResults)
        throws LoomException {

        final Entity inputEntity = logicalModelInput.getEntity();
        // Null here when the column is absent from the input entity.
        final LogicalField fieldToRemove = inputEntity.getFields().get(internalResults.columnName);
        // If the field even exists -- maybe it was already removed by another operation
        if (fieldToRemove != null) {
            // The original field is wrapped unchanged, so its type and expression are kept for
            // analysis.
            SystemField removedField = new SystemField(SystemUse.prevField, fieldToRemove,
                    "Column removed, but shown for analysis", null);
            // The wrapper goes back under the same column name, and the node id records which node
            // marked it.
            return LogicalModelTransforms.addColumn(logicalModelInput, internalResults.columnName,
                    removedField, internalResults.nodeId);
        }
        // A missing column is not an error; the model passes through untouched.
        return logicalModelInput;
    }
}
