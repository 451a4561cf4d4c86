/*
 * Compiles a union of CSV file inputs by handing each generated input to its own LoadCsvCompiler
 * and merging the results through the fast back-end path of the file union base class. Front-end
 * compilation gives each input a fresh empty type environment and an empty required-field map. It
 * returns an opaque structure that back-end compilation later casts back to
 * LoadCsvCompiler.InternalStructure. The class also lists the local files behind the union for
 * output-type validation and reports its source as type guessed.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.DataSourceInfoImpl;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.validation.OutputtableFileTypeInputValidator;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A union of CSV input nodes. */
public class LoadCsvFastInputUnionCompiler extends LoadFileInputUnionCompiler
        implements OutputtableFileTypeInputValidator<LoadInputUnionCompiler.InternalStructure> {

    public LoadCsvFastInputUnionCompiler(ConnectionMetadataProvider metadataProvider) {
        super(metadataProvider);
    }

    public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
            Optional<Authentication> authentication) {

        return new InputNodeCompiler(fedExprCompiler, new LoadCsvFastInputUnionCompiler(connectionMetadataProvider));
    }

    @Override
    protected Object doUnionInputFeCompile(ParameterScope parameterScope, InputNode inputNode,
            ConnectionMetadataProvider inputNodeMetadataProvider, ExpressionCompiler expressionCompiler, Path docPath,
            List<NodePropertyError> errors, FlowEditSession flowEditSession) throws LoomException {
        // A fresh CSV compiler per input, built with the metadata provider passed in for that
        // input node rather than this compiler's own.
        LoadCsvCompiler csvCompiler = new LoadCsvCompiler(expressionCompiler, inputNodeMetadataProvider);
        // An empty type environment with no parent and an empty required-field map, so no required
        // fields are imposed on an individual input.
        TypeEnvironment outputTypeEnvi = new TypeEnvironment(false, (TypeEnvironment) null);
        Map<String, FieldType> inputNodeRequiredFields = new HashMap<>();

        return csvCompiler.feCompile(parameterScope, outputTypeEnvi, inputNodeRequiredFields, inputNode, docPath,
                errors, flowEditSession);
    }

    @Override
    protected LogicalModel doUnionInputBeCompile(ConnectionMetadataProvider metadataProvider, Object internalStructure,
            LogicalModel emptyLogicalModel, ExpressionCompiler expressionCompiler, FlowEditSession flowEditSession)
            throws LoomException {
        LoadCsvCompiler csvCompiler = new LoadCsvCompiler(expressionCompiler, metadataProvider);
        // The object must be what doUnionInputFeCompile returned on the CSV path; any other type
        // throws ClassCastException here.
        LoadCsvCompiler.InternalStructure csvInternalStructure = (LoadCsvCompiler.InternalStructure) internalStructure;
        // Output types are rebuilt from the fields this input declared during front-end
        // compilation, using the base class helper.
        TypeEnvironment outputTypeEvn = buildTypeEnvironment(csvInternalStructure.declaredFields);

        return csvCompiler.beCompile(emptyLogicalModel, outputTypeEvn, csvInternalStructure, flowEditSession);
    }

    @Override
    public List<File> collectLocalFileInputsOfOutputtableTypes(LoadInputUnionCompiler.InternalStructure internalStructure)
            throws InvalidPrepParameterException {
        // A null structure or null union yields an empty immutable list rather than an exception.
        if (internalStructure == null || internalStructure.inputUnion == null) {
            return ImmutableList.of();
        }

        ImmutableList.Builder<File> builder = ImmutableList.builder();
        // Each generated input is cast to LoadCsv, so any other node type fails here. Attributes
        // are read with the empty parameter scope rather than a caller-supplied one.
        for (InputUnionInput generatedInput : ((LoadFileInputUnion<?>) internalStructure.inputUnion).getGeneratedInputs()) {
            LoadCsv csvInput = (LoadCsv) generatedInput.inputNode;
            // The filename value is wrapped as-is: a relative name stays relative, and an absent
            // key gives null, which makes the File constructor throw NullPointerException.
            builder.add(new File(csvInput.getConnectionAttributes(ParameterScope.EMPTY).get("filename")));
        }
        return builder.build();
    }

    @Override
    public LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypes,
            LoadInputUnionCompiler.InternalStructure internalStructure, FlowEditSession flowEditSession)
            throws LoomException {
        // Routes union back-end compilation through fastBeCompile from the base class.
        return fastBeCompile(logicalModelInput, outputTypes, internalStructure, flowEditSession);
    }

    @Override
    public SourceInfo getSourceInfo(String nodeId) {
        // Every node compiled here reports the same source description, keyed only by its node id.
        return new DataSourceInfoImpl(nodeId, "Type guessed");
    }
}
