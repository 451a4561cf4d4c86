/*
 * Compiles a union of Excel file inputs by running each generated input through its own
 * LoadExcelCompiler and merging the results on the fast back-end path of the file union base
 * class. Front-end compilation gives each input a fresh empty type environment and an empty
 * required-field map. The returned LoadRelationalCompiler.InternalStructure travels as an opaque
 * object and is cast back during back-end compilation. Per-input connection attributes are
 * rewritten so the filename is absolute and no directory entry remains, matching what
 * LoadExcelCompiler does for a single node.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.lang.expressions.DataSourceInfoImpl;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A union of Excel input nodes. */
public class LoadExcelFastInputUnionCompiler extends LoadFileInputUnionCompiler {

    public LoadExcelFastInputUnionCompiler(ConnectionMetadataProvider metadataProvider) {
        super(metadataProvider);
    }

    /**
     * Package-private, unlike the public factory of the CSV union.
     */
    static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
            Optional<Authentication> authentication) {
        return new InputNodeCompiler(fedExprCompiler, new LoadExcelFastInputUnionCompiler(connectionMetadataProvider));
    }

    @Override
    protected Object doUnionInputFeCompile(ParameterScope parameterScope, InputNode inputNode,
            ConnectionMetadataProvider inputNodeMetadataProvider, ExpressionCompiler expressionCompiler, Path docPath,
            List<NodePropertyError> errors, FlowEditSession flowEditSession) throws LoomException {
        // A new LoadExcelCompiler per input, so its cloud path lookup uses the provider given for
        // that input node.
        LoadExcelCompiler excelCompiler = new LoadExcelCompiler(inputNodeMetadataProvider);
        TypeEnvironment outputTypeEnvi = new TypeEnvironment(false, (TypeEnvironment) null);
        Map<String, FieldType> inputNodeRequiredFields = new HashMap<>();

        return excelCompiler.feCompile(parameterScope, outputTypeEnvi, inputNodeRequiredFields, inputNode, docPath,
                errors, flowEditSession);
    }

    @Override
    protected LogicalModel doUnionInputBeCompile(ConnectionMetadataProvider metadataProvider, Object internalStructure,
            LogicalModel emptyLogicalModel, ExpressionCompiler expressionCompiler, FlowEditSession flowEditSession)
            throws LoomException {
        LoadExcelCompiler excelCompiler = new LoadExcelCompiler(metadataProvider);
        // The object must come from doUnionInputFeCompile above; any other type throws
        // ClassCastException.
        LoadRelationalCompiler.InternalStructure excelInternalStructure = (LoadRelationalCompiler.InternalStructure) internalStructure;
        // Output types are rebuilt from the fields declared for this input during front-end
        // compilation.
        TypeEnvironment outputTypeEvn = buildTypeEnvironment(excelInternalStructure.declaredFields);

        return excelCompiler.beCompile(emptyLogicalModel, outputTypeEvn, excelInternalStructure, flowEditSession);
    }

    @Override
    public LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypes,
            LoadInputUnionCompiler.InternalStructure internalStructure, FlowEditSession flowEditSession)
            throws LoomException {
        return fastBeCompile(logicalModelInput, outputTypes, internalStructure, flowEditSession);
    }

    @Override
    public boolean shouldCloseReaderProtocol() {
        // Closes the reader protocol by default; the analysis subclass returns false.
        return true;
    }

    @Override
    public SourceInfo getSourceInfo(String nodeId) {
        return new DataSourceInfoImpl(nodeId, "Type guessed");
    }

    @Override
    protected Map<String, String> updateConnectionAttributesForUnionInput(InputUnionInput unionInput,
            LoadInputUnionCompiler.InternalStructure internalStructure) throws LoomException {
        // Starts from the base class result, which already holds an absolute filename and a
        // directory derived from it.
        Map<String, String> connectionAttrs = super.updateConnectionAttributesForUnionInput(unionInput, internalStructure);

        if (connectionAttrs.containsKey("filename")) {
            // Repeats the base class canonicalization so that the put below stores the canonical
            // absolute path.
            File filePath = LoomFileUtils.assureAbsoluteAndCannonical(
                    connectionAttrs.get("filename"), internalStructure.docPath);
            Preconditions.checkArgument(filePath.isAbsolute());
            connectionAttrs.put("filename", filePath.getAbsolutePath());
            // Drops the directory the base class added. For example, an absolute filename
            // /data/in/a.xlsx is kept while the directory /data/in is removed.
            connectionAttrs.remove("directory");
        }
        return connectionAttrs;
    }
}
