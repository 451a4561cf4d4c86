/*
 * Compiles a CSV load node in two phases that share one InternalStructure. feCompile resolves the
 * connection, locates the source file and checks that it is allowed and exists, and builds the
 * declared field list. When the node declares fields, a generated integer row-number field is put
 * first in that list. feCompile also reads the separator, locale, character set, header and
 * text-qualifier settings, and precompiles casts for date and datetime fields that have an
 * original data type. refineTypes may swap the declared fields for refined output types. beCompile
 * reads only the structure to build a text-scan connection, a table relation and a physical
 * entity, which is wrapped in a calculated entity when casts exist.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.docutils.GenerateSourceRowNumberUtils;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.RelationBuilder;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestriction;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.vallalor.loom.lang.api.utils.DataTypeCastUtils;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.lang.expressions.DataSourceInfoImpl;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.vallalor.loom.lang.validation.OutputtableFileTypeInputValidator;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.nodeLoaders.DefaultLoaderUtils;
import com.vallalor.loom.nodeLoaders.TextProperties;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.vallalor.loom.utils.ConnectionUtils;
import com.vallalor.loom.utils.FieldUtils;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the input-node compiler for LoadCsv nodes and also reports the local CSV file it
 * reads, for output-type validation.
 */
public class LoadCsvCompiler implements InputNodeCompilerInterface<LoadCsvCompiler.InternalStructure>,
        OutputtableFileTypeInputValidator<LoadCsvCompiler.InternalStructure> {

    protected static Logger logger = LoggerFactory.getLogger(LoadCsvCompiler.class);
    /**
     * Supplies connection attributes, field metadata and separator detection during feCompile.
     */
    private ConnectionMetadataProvider metadataProvider;
    /**
     * Compiles the date and datetime cast expressions built in feCompile.
     */
    private ExpressionCompiler expressionCompiler;

    public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler, ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps, Optional<Authentication> authentication) {
        return new InputNodeCompiler(fedExprCompiler, new LoadCsvCompiler(fedExprCompiler, connectionMetadataProvider));
    }

    public LoadCsvCompiler(ExpressionCompiler expressionCompiler, ConnectionMetadataProvider metadataProvider) {
        this.expressionCompiler = expressionCompiler;
        this.metadataProvider = metadataProvider;
    }

    /**
     * Carries everything feCompile resolved to beCompile and refineTypes; its fields are
     * package-private and are read directly by the enclosing compiler.
     */
    public static class InternalStructure {
        String nodeName;
        String nodeId;              // the id of the node represented by this structure
        String connectionId;
        File sourceFile;            // absolute, canonical path to the source file
        List<FieldType> declaredFields;
        List<String> allFieldNames; // names of the declared fields, in order
        Character separator;        // field separator used by the CSV
        String locale;              // locale to be used when processing
        String charSet;
        /**
         * Kept as an unresolved parameter; createPhysicalModel resolves it later with a fresh
         * ParameterScope.
         */
        BoolParameter containsHeaders;
        String textQualifier;
        /**
         * Keyed by field name and filled only for date or datetime fields listed in the node's
         * original data types; beCompile uses it to decide which fields become calculated casts.
         */
        HashMap<String, CompiledExpressionMap> fieldTypeOverrides;
        Map<String, String> connectionAttributes;
        /**
         * True when the node had a non-empty filter list; copied onto the relation in
         * createPhysicalModel.
         */
        boolean hasFilter;
        boolean isRandomSampled;
        InputNode.SamplingType loadCsvSamplingType = null;

        public InternalStructure(
                String nodeName,
                String nodeId,
                String connectionId,
                File sourceFile,
                List<FieldType> realFields,
                List<String> allFieldNames,
                Character separator,
                String locale,
                String charSet,
                BoolParameter containsHeaders,
                String textQualifier,
                HashMap<String, CompiledExpressionMap> fieldTypeOverrides,
                Map<String, String> connectionAttributes,
                boolean hasFilter,
                boolean isRandomSampled,
                InputNode.SamplingType loadCsvSamplingType) {
            this.nodeName = nodeName;
            this.nodeId = nodeId;
            this.connectionId = connectionId;
            this.sourceFile = sourceFile;
            this.declaredFields = realFields;
            this.allFieldNames = allFieldNames;
            this.separator = separator;
            this.locale = locale;
            this.charSet = charSet;
            this.containsHeaders = containsHeaders;
            this.textQualifier = textQualifier;
            this.hasFilter = hasFilter;
            this.isRandomSampled = isRandomSampled;
            this.fieldTypeOverrides = fieldTypeOverrides;
            this.connectionAttributes = connectionAttributes;
            this.loadCsvSamplingType = loadCsvSamplingType;
        }

        /**
         * Called by refineTypes only when at least one output type differs from its input type.
         */
        void setDeclaredFields(List<FieldType> fields) {
            this.declaredFields = fields;
        }
    }

    /**
     * Builds the physical model: a connection pointing at the file's directory and name, plus a
     * table relation that carries the parsing attributes. The connection name doubles as the
     * caption.
     */
    private PhysicalModel createPhysicalModel(InternalStructure internalStructure, String connectionName)
            throws  MaestroDocumentException {
        ConnectionBuilder connBuilder = Connection.builder();

        String connectionID = internalStructure.connectionId;

        // The node's own connection attributes are applied first, and the fixed class, directory
        // and filename attributes are set after them.
        if (internalStructure.connectionAttributes != null) {
            internalStructure.connectionAttributes.forEach((key, value) -> {
                connBuilder.setConnectionAttribute(key, value);
            });
        }

        connBuilder
                .setName(connectionName)
                .setConnectionID(connectionID)
                .setCaption(connectionName)
                .setConnectionAttribute("class", "textscan")
                .setConnectionAttribute("directory", internalStructure.sourceFile.getParent())
                .setConnectionAttribute("filename", internalStructure.sourceFile.getName());

        Connection connection = connBuilder.build();

        // A null separator falls back to a comma; feCompile always supplies one, so this only
        // matters for structures built elsewhere.
        String separator = internalStructure.separator != null?internalStructure.separator.toString():",";
        String tableName = DefaultLoaderUtils.findTableName(internalStructure.sourceFile);
        // The table name is derived from the source file and is used both as the relation key and
        // as its table.
        RelationBuilder relBuilder = TableRelation.builder(tableName)
                .setTable(tableName)
                .setAttribute("separator", separator);

        if (internalStructure.containsHeaders != null) {
            // The header flag is resolved here with an empty ParameterScope, not the scope that
            // was used in feCompile.
            boolean containsHeaders = internalStructure.containsHeaders.getValue(new ParameterScope());
            relBuilder.setAttribute("header", containsHeaders ? "yes" : "no");
        }
        // "A" adds no text-qualifier attribute at all, while any other non-empty value such as a
        // double quote is passed through as is.
        if (internalStructure.textQualifier != null && !internalStructure.textQualifier.isEmpty() &&
                !internalStructure.textQualifier.equals("A")) {
            // "N" is passed on as an empty text qualifier
            String textQualifier = internalStructure.textQualifier;
            if (textQualifier.equals("N")) {
                textQualifier = "";
            }
            relBuilder.setAttribute("text-qualifier", textQualifier);
        }
        if (internalStructure.charSet != null) {
            relBuilder.setAttribute("character-set", internalStructure.charSet);
        }
        if (internalStructure.locale != null) {
            relBuilder.setAttribute("locale", internalStructure.locale);
        }

        // The sampling and filter flags are set on the relation held by the builder, so they must
        // be applied before build() is called.
        PhysicalModelBuilder physicalModelBuilder = PhysicalModel.builder().setConnection(connection).setRelation(relBuilder.build());
        Relation relation = physicalModelBuilder.getRelation();
        relation.setHasFilter(internalStructure.hasFilter);
        relation.setIsRandomSampled(internalStructure.isRandomSampled);
        relation.setRelationSamplingType(internalStructure.loadCsvSamplingType);
        return physicalModelBuilder.build();

    }

    /**
     * Creates one physical field per name in allFieldNames, in list order, with each field's type
     * taken from typeEnv. Ordinals count from zero, so with names [rowNum, a, b] the ordinals are
     * 0, 1 and 2. Every field is marked as possibly containing nulls, and its node ids are set to
     * the CSV node.
     */
    private PhysicalEntity createPhysicalEntity(
            PhysicalModel physicalModel,
            InternalStructure internalStructure,
            String entityName,
            TypeEnvironment typeEnv)
            {
        int ordinal = 0;

        Map<String, LogicalField> fields = new LinkedHashMap<>();
        for (String fieldName : internalStructure.allFieldNames) {
            FieldType fieldType = typeEnv.getType(fieldName);
            // Collapses the field's type restriction to a single basic type, whose type string
            // becomes the physical datatype.
            BasicType fieldBasicType = fieldType.typeRestrictions.coerceToBasicType();
            fields.put(fieldName, PhysicalField.builder()
                    .setName(fieldName)
                    .setDatatype(fieldBasicType.loomTypeStr)
                    .setContainsNulls(true)
                    .setEntityName(entityName)
                    .setFieldId(fieldType.fieldId)
                    .setOriginalNodeId(internalStructure.nodeId)
                    .setOriginalOrdinal(ordinal)
                    .setNodeId(internalStructure.nodeId)
                    .setCollation(fieldType.collation)
                    .setIsGenerated(fieldType.isGenerated)
                    .build());
            ordinal += 1;
        }

        return PhysicalEntity.builder()
                .setName(entityName)
                .setPhysicalModel(physicalModel)
                .setFields(fields)
                .addAssociatedNodeId(internalStructure.nodeId)
                .build();
    }

    /**
     * Runs the frontend phase. It resolves the file and its settings, registers every declared
     * field type in outputTypeEnvironment, and precompiles the date casts, adding any expression
     * errors to errorsList.
     */
    @Override
    public LoadCsvCompiler.InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment outputTypeEnvironment,
            Map<String, FieldType> requiredFields,
            Node node,
            Path docPath,
            List<NodePropertyError> errorsList,
            FlowEditSession flowEditSession)
            throws LoomException {
        // The default endpoint of this node; the type provider that compiles the cast expressions
        // resolves field types through it.
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        LoadCsv loadCsv = (LoadCsv) node;
        ImmutableList.Builder<FieldType> builder = ImmutableList.builder();
        List<FieldType> declaredFields = new ArrayList<>();
        // Combines the node's attributes with the connection's, preferring the connection's
        // values; the file name is read from this merged map.
        Map<String, String> completeConnectionAttributes =
                metadataProvider.combineAndPreferAttributesFromConnection((InputNode)loadCsv, parameterScope);
        Map<String, String> connectionAttributes;

        // With the flag on, the connection is cloned and its attributes are used directly.
        // Otherwise it is established first, and its attributes are then read back from the
        // provider's connect results keyed by connection id.
        if (FeatureFlags.isFeatureFlagEnabled("enableDataConnections")) {
            ConnectToServerResultPresModel results = metadataProvider.cloneConnection(
                    loadCsv.getConnectionId(), flowEditSession, parameterScope);
            connectionAttributes = results.connectionAttributes;
        } else {
            metadataProvider.establishConnection(loadCsv.getConnectionId(), flowEditSession, parameterScope);
            connectionAttributes = (metadataProvider.getConnectResults().get(loadCsv.getConnectionId())).connectionAttributes;
        }

        String sourceFileName = completeConnectionAttributes.get("filename");        // Get the CSV file name supplied

        // Get the full path to the CSV file, using the document path as base if absolute path not specified

        File sourceFile;
        // For cloud file connections, the file is resolved against the connection's directory
        // instead of the document path. An absolute connection filename such as /x/y/data.csv is
        // cut to data.csv before it is joined to that directory.
        if (ConnectionUtils.isCloudFileConnection(connectionAttributes)) {
            Path sourceFilePath = Paths.get(connectionAttributes.get("filename"));
            if (sourceFilePath.isAbsolute()) {
                sourceFileName = Paths.get(connectionAttributes.get("filename")).getFileName().toString();
            }
            String directory = connectionAttributes.get("directory");
            sourceFile = LoomFileUtils.assureAbsoluteAndCannonical(sourceFileName, Paths.get(directory));
        }
        else {
            sourceFile = LoomFileUtils.assureAbsoluteAndCannonical(sourceFileName, docPath);
        }

        // A null session gives an empty list of allowed directories, which is passed on to the
        // location check.
        List<String> allowedFlowInputDirs = flowEditSession != null ?
                new LinkedList<>(flowEditSession.getAllowedFlowInputDirs()) :
                Collections.emptyList();
        // The location check comes before the existence check, so a disallowed path fails with an
        // access-denied error without revealing whether the file exists.
        if (!ConfigUtils.isInputFileLocationAllowed(sourceFile.getAbsolutePath(), allowedFlowInputDirs)) {
            throw new LoomIOException(new ServerStatusInfo(new TableauErrorCode(-1214454385),
                    TableauErrorSource.Configuration,
                    TableauStatusCode.PERMISSION_DENIED),
                    "LoomIOAccessDeniedMsg", sourceFile.getAbsolutePath(), ConfigUtils.getAppConfig().toStr());

        }

        if (!sourceFile.exists()) {
            throw new FileNotFoundLoomException(new ServerStatusInfo(
                    new TableauErrorCode(-364806327),
                    TableauErrorSource.Client,
                    TableauStatusCode.NOT_FOUND), sourceFile);
        }

        Map<String, String> resolvedAttributesFromNode =
                loadCsv.getConnectionAttributes(parameterScope);
        resolvedAttributesFromNode.put("filename", sourceFile.getAbsolutePath());
        List<FieldParameter> originalFieldParams = loadCsv.getFields();
        // With no declared fields on the node, declaredFields stays an empty list, so no types are
        // registered and allFieldNames ends up empty.
        if (originalFieldParams != null) {
            // If we have declared fields on the load CSV then we want to send them in, otherwise we just want to compile.
            Map<StringParameter, StringParameter> originalFields = new HashMap<>();
            for (FieldParameter fieldParam : originalFieldParams) {
                originalFields.put(fieldParam.getName(), fieldParam.getType());
            }

            // The metadata provider returns the field list actually declared for the file, given
            // the node's original names and types.
            List<FieldParameter> declaredFieldParams =
                    metadataProvider.getFields(loadCsv, originalFields, flowEditSession, parameterScope);
            // The generated row-number field is typed as the integer union and points at this
            // node's endpoint.
            final TypeRestriction tr =  new TypeRestriction(TypeUnion.INT_UNION, null);
            final OutputEndpoint outputEndpoint = new OutputEndpoint(loadCsv.getId(), null);
            InputNode inputNode = (InputNode) node;
            // The row-number field name is computed from the node's own field list.
            String generatedColumnName = GenerateSourceRowNumberUtils.calculateSourceRowNumberFieldName(
                                           inputNode.getFields());

            logger.debug(String.format("LoadCsvCompiler generated column name: %s", generatedColumnName));
            FieldType rowNumberFieldType = new FieldType( generatedColumnName,
                                                          tr,
                                                          null,
                                                          outputEndpoint,
                                                          true );
            // Added before any declared field, so the row-number field gets ordinal 0 in
            // createPhysicalEntity.
            builder.add(rowNumberFieldType);
            // Collations are reconciled between the metadata fields and the node's fields before
            // they are converted to FieldTypes.
            ConnectionUtils.rationalizeFileFieldCollations(declaredFieldParams, originalFieldParams, parameterScope);
            for (FieldParameter fieldParam : declaredFieldParams) {
                FieldType fieldType = FieldUtils.convertFieldParameterToFieldType(fieldParam, loadCsv.getId(), parameterScope);
                builder.add(fieldType);
            }
            declaredFields = builder.build();
        }

        // Records the field names in declared order and registers each type, so the cast loop
        // below and createPhysicalEntity both see them.
        List<String> allFieldNames = new ArrayList<>();
        for (FieldType fieldType : declaredFields) {
            allFieldNames.add(fieldType.name);
            outputTypeEnvironment.addNewType(fieldType);
        }

        // Starts as a comma. The automatic-separator marker uses the detected separator, a
        // non-empty native parameter uses its own value, and an empty one keeps the comma.
        Character separator = ',';
        CharParameter separatorParam = loadCsv.getSeparator();
        if (separatorParam != null) {
            if (separatorParam.equals(TextProperties.DEFAULT_AUTOMATIC_SEPARATOR)) {
                separator = metadataProvider
                            .getDetectedSeparator(loadCsv, flowEditSession, parameterScope).getValue(parameterScope);
            }
            else if (StringUtils.isNotEmpty(separatorParam.getNativeParameter())) {
                separator = separatorParam.getValue(parameterScope);
            }
        }

        // Defaults to en_US when the node has no locale parameter.
        String locale = "en_US";
        if (loadCsv.getLocale() != null) {
            locale = loadCsv.getLocale().getValue(parameterScope);
        }

        String charSet = null;
        if (loadCsv.getCharSet() != null) {
            charSet = loadCsv.getCharSet().getValue(parameterScope);
        }

        // Passed on unresolved; createPhysicalModel adds a header attribute only when this is
        // non-null.
        BoolParameter containsHeaders = null;
        if (loadCsv.getContainsHeaders() != null) {
            containsHeaders = loadCsv.getContainsHeaders();
        }

        String textQualifier = null;
        if (loadCsv.getTextQualifier() != null) {
            textQualifier = loadCsv.getTextQualifier().getValue(parameterScope);
        }

        //Map of field names and their CompiledExpression for date and datetime fields casts
        HashMap<String, CompiledExpressionMap> dateTimeCasts = new HashMap<>();

        // The cast expressions are compiled under this node's "/expression" property, which
        // identifies the node for any errors they produce.
        NodeProperty nodeProperty = new NodeProperty(node.getId(), "/expression");
        EnvironmentTypeProvider typeProvider = new ClosedOperationTypeProvider(endpoint, outputTypeEnvironment);
        // Scans every type in the output environment. A field gets a cast only if it appears in
        // the node's original data types and its type union includes Date or Datetime. For a Date
        // field named OrderDate, the cast targets the date type string, and both the text and the
        // compiled form are stored under OrderDate.
        for (FieldType fieldType : outputTypeEnvironment.getTypes().values()) {
            //date and datetime fields that have an original data type are wrapped in a cast call
            if (loadCsv.getOriginalDataTypes().containsKey(fieldType.name) &&
                    (fieldType.typeUnion().contains(BasicType.Datetime) || fieldType.typeUnion().contains(BasicType.Date))) {
                String castExpression = DataTypeCastUtils.getCastExpression(fieldType.name,
                        fieldType.typeRestrictions.coerceToBasicType().loomTypeStr);
                CompiledExpression compiledExpression = expressionCompiler.compileExpression(
                        castExpression, nodeProperty, typeProvider, ExpressionType.Scalar, errorsList);
                dateTimeCasts.put(fieldType.name, new CompiledExpressionMap (castExpression, compiledExpression));
            }

        }

        // hasFilter is true only for a non-null, non-empty filter list, and a null random-sampling
        // value counts as false. The connection attributes are read again from the node here, not
        // taken from the cloned or established connection.
        return new InternalStructure(
                node.getName(),
                node.getId(),
                ((LoadCsv) node).getConnectionId(),
                sourceFile,
                declaredFields,
                allFieldNames,
                separator,
                locale,
                charSet,
                containsHeaders,
                textQualifier,
                dateTimeCasts,
                loadCsv.getConnectionAttributes(parameterScope),
                (loadCsv.getFilters() != null && loadCsv.getFilters().size() > 0),
                loadCsv.getRandomSampling() != null && loadCsv.getRandomSampling(),
                loadCsv.getSamplingType()
        );
    }

    /**
     * wrapDateFieldsInCast() - Given a physical entity and a map of columns to wrap
     * in cast statements. Create a logical CalculatedEntity with some synthetic
     * calculated fields that wrap the physical field cast to date / datetime.
     */
    private Entity wrapDateFieldsInCast(PhysicalEntity physicalEntity, HashMap<String, CompiledExpressionMap> dateTimeCasts) {
        // With no casts, the physical entity is returned as the logical entity unchanged.
        if (dateTimeCasts.isEmpty()) {
            return physicalEntity;
        }

        // The calculated builder starts from the physical entity. Only fields that have a cast are
        // replaced by calculated fields, and all other fields stay as physical fields.
        CalculatedEntityBuilder calcEntityBuilder = CalculatedEntity.assureCalculatedBuilder(physicalEntity)
                                                                    .setAssociatedNodeIds(physicalEntity.getAssociatedNodeIds());
        for (LogicalField logicalField : physicalEntity.getFields().values()) {
            if (dateTimeCasts.containsKey(logicalField.getName())) {
                String fieldName = logicalField.getName();
                CompiledExpressionMap castMap = dateTimeCasts.get(fieldName);
                String fieldExpression = castMap.getExpression();
                CompiledExpression compiledFieldExpression = castMap.getCompiledExpression();
                // The calculated field keeps the physical field's name, id, original node and
                // ordinal, takes its datatype from the compiled cast's result type, and is
                // materialized over the physical fields.
                LogicalField dateField = new CalculatedField(fieldName,
                        compiledFieldExpression.getType().coerceToBasicType().loomTypeStr,
                        null, true, null, logicalField.getOriginalNodeId(),
                        logicalField.getFieldId(), compiledFieldExpression, fieldExpression,
                        physicalEntity.getFields(), CalculationType.materialize, logicalField.getOriginalNodeId(),
                        logicalField.getOriginalOrdinal(), false, logicalField.getSemanticRole(),
                        ImmutableMap.of(), false);
                calcEntityBuilder.addField(fieldName, dateField);
            }
        }
        return calcEntityBuilder.build();
    }

    /**
     * Runs the backend phase from the structure alone: physical model, then physical entity, then
     * the optional cast wrapping, returned as a new LogicalModel.
     */
    @Override
    public LogicalModel beCompile(
            LogicalModel logicalModelInput,
            TypeEnvironment outputTypes,
            InternalStructure internalResults,
            FlowEditSession flowEditSession)
            throws LoomException {

        // An input node has no upstream entity, so the incoming model must be empty.
        assert logicalModelInput.getEntity() == null;
        // The decimal hash of the absolute path names the connection, its caption and the entity.
        // The same path always gives the same name, and the value may be negative, such as "-123".
        String connectionName = Integer.toString(internalResults.sourceFile.getAbsolutePath().hashCode());
        PhysicalModel physicalModel = createPhysicalModel(internalResults, connectionName);
        PhysicalEntity physicalEntity = createPhysicalEntity(physicalModel, internalResults, connectionName, outputTypes);
        // Uses the date casts precompiled in feCompile; an empty map leaves the physical entity as
        // the result.
        Entity retEntity = wrapDateFieldsInCast(physicalEntity, internalResults.fieldTypeOverrides);

        LogicalModel newModel = new LogicalModel(retEntity);

        return newModel;
    }

    /**
     * No collation casts are applied; the input entity is returned unchanged.
     * @param entityInput
     * @param internalStructure
     */
    @Override
    public Entity applyCollationCasts(
            Entity entityInput,
            InternalStructure internalStructure) {

        return entityInput;
    }

    @Override
    public SourceInfo getSourceInfo(String nodeId) {
        // Source info always reports the types as guessed, for any node id.
        return new DataSourceInfoImpl(nodeId, "Type guessed");
    }

    /**
     * This is not needed for CSV, because we get the collations from the declared fields directly
     * @param internalstructure -- not needed, but left for uniformity
     */
    @Override
    public boolean shouldReconcileRootToBinaryCollation(InternalStructure internalstructure) {
        return false;
    }

    /**
     * Compares each named field's output type with its input type. If any of them differ, the
     * declared fields are replaced with the output types for all names in order, not just the
     * changed ones. For example, if one of three fields changes from string to integer, all three
     * output types are stored and true is returned.
     */
    @Override
    public boolean refineTypes(
            FrontendResults<InternalStructure> frontendResults,
            List<NodePropertyError> errorList){
        TypeEnvironment inputTypeEnvironment = frontendResults.inputTypes.getDefault();
        TypeEnvironment outputTypeEnvironment = frontendResults.outputTypes.getDefault();
        Map<String, FieldType> inputTypes = inputTypeEnvironment.getTypes();
        Map<String, FieldType> outputTypes = outputTypeEnvironment.getTypes();
        boolean typesRefined = false;

        List<String> allFieldNames = frontendResults.nodeInfo.allFieldNames;
        List<FieldType> declaredFields = new ArrayList<>();
        for (String fldName : allFieldNames) {
            FieldType inputField = inputTypes.get(fldName);
            FieldType outputField = outputTypes.get(fldName);
            if (!outputField.isSameType(inputField)) {
                typesRefined = true;
            }
            declaredFields.add(outputField);
        }

        if (typesRefined) {
            frontendResults.nodeInfo.setDeclaredFields(declaredFields);
        }

        return typesRefined;
    }

    /**
     * Returns the single source file as a one-element list, or an empty list when the structure or
     * its file is null.
     */
    @Override
    public List<File> collectLocalFileInputsOfOutputtableTypes(InternalStructure structure)
            throws InvalidPrepParameterException {
        if (structure != null && structure.sourceFile != null) {
            return ImmutableList.of(structure.sourceFile);
        }
        return ImmutableList.of();
    }

    /**
     * Holds string expression and compiled expression
     */
    static class CompiledExpressionMap {
        private String expression;
        private CompiledExpression compiledExpression;

        /**
         * Pairs the cast expression text with its compiled form, so wrapDateFieldsInCast can build
         * a calculated field from both.
         */
        CompiledExpressionMap(String expression, CompiledExpression compiledExpression) {
            this.expression = expression;
            this.compiledExpression = compiledExpression;
        }

        public String getExpression() {
            return this.expression;
        }

        public CompiledExpression getCompiledExpression() {
            return this.compiledExpression;
        }
    }
}
