/*
 * Compiles a node that publishes a flow's output to an external analytics dataset, in two stages
 * that share an InternalStructure. feCompile reads the node's connection id, looks up that
 * connection's attributes through the injected ConnectionMetadataProvider, and checks the dataset
 * name, field names and column types, adding problems to the caller's errors list instead of
 * throwing. beCompile then reads the structure. When it holds an instance URL, folder and dataset
 * name, it creates a temporary CSV file and builds both a CSV output physical model and a publish
 * model that point at that one file. The two validator methods read the same structure to identify
 * the target and report node details.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.connection.FastCsvConnection;
import com.vallalor.loom.crma.models.CrmaAnalyticsData;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.doc.fileformat.v2022_3_1.WriteToCrmAnalytics;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsMissingConnectionSettings;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.publishmodel.crma.PublishToCrmAnalyticsModel;
import com.vallalor.loom.lang.api.runto.RunType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.FieldOrderUtils;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.OneInZeroOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.lang.validation.SalesforceOutputValidator;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiler for WriteToCrmAnalytics node.
 */
public class WriteToCrmAnalyticsCompiler extends
        OneInZeroOutNodeCompiler<WriteToCrmAnalyticsCompiler.InternalStructure> implements
        SalesforceOutputValidator<WriteToCrmAnalyticsCompiler.InternalStructure> {

    /**
     * Used only to log a failure to create the temporary CSV before it is rethrown.
     */
    private static Logger m_logger = LoggerFactory.getLogger(WriteToCrmAnalyticsCompiler.class);

    /**
     * Connection attribute key for the instance URL; when the value is missing or blank, feCompile
     * builds the URL from the server attribute instead.
     */
    private static final String INSTANCE_URL_ATTRIBUTE = "instanceurl";
    private static final String ACCESS_TOKEN_ATTRIBUTE = "ACCESSTOKEN";
    /**
     * Only the create operation is offered, and getSupportedOutputOperationTypes returns this
     * list.
     */
    private static final List<OutputOperationType> SUPPORTED_OUTPUT_OPERATIONS = ImmutableList
            .of(OutputOperationType.outputOperationTypeCreate);
    /**
     * Prefix added to a server attribute that does not already start with it.
     */
    public static final String HTTPS = "https://";
    /**
     * Consulted only in feCompile, and only when the node has a non-empty connection id.
     */
    private final ConnectionMetadataProvider connectionMetadataProvider;

    // The FE compile stage produces Internal Structure as an output. This output is consumed in the
    // BE compile stage to create the output node.
    static class InternalStructure {
        /**
         * When the connection id is empty, feCompile fills accessToken, instanceUrl and userName
         * with empty strings, not null; all seven fields are null only in
         * makeErrorResultsForInvalidPath.
         */
        final String connectionId;
        final String accessToken;
        final String instanceUrl;
        final String userName;
        final String folderName;
        final String datasetName;
        final FlowEditSession flowEditSession;

        /**
         * The parameter order differs from the field order: the access token comes before the
         * instance URL, and create calls must follow it.
         */
        public InternalStructure(String connectionId,
                                 String accessToken,
                                 String instanceUrl,
                                 String userName,
                                 String folderName,
                                 String dataSetName,
                                 FlowEditSession flowEditSession) {
            this.connectionId = connectionId;
            this.accessToken = accessToken;
            this.instanceUrl = instanceUrl;
            this.userName = userName;
            this.folderName = folderName;
            this.datasetName = dataSetName;
            this.flowEditSession = flowEditSession;
        }

        public String getConnectionId() {
            return connectionId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getInstanceUrl() {
            return instanceUrl;
        }

        public String getDataSetName() {
            return datasetName;
        }

        public String getUserName() {
            return userName;
        }

        public String getFolderName() {
            return folderName;
        }

        public FlowEditSession getFlowEditSession() {
            return flowEditSession;
        }

        /**
         * Tests only for null, so the empty strings feCompile uses for a missing connection still
         * pass. The all-null structure from makeErrorResultsForInvalidPath fails, and beCompile
         * then publishes with null physical and publish models.
         */
        public boolean isValid() {
            return instanceUrl != null && folderName != null && datasetName != null;
        }
    }

    public WriteToCrmAnalyticsCompiler(ConnectionMetadataProvider connectionMetadataProvider,
                                       DisplayProps displayProps) {
        super(true, displayProps, true);
        this.connectionMetadataProvider = connectionMetadataProvider;
    }

    /**
     * Maps the node class to the create factory so the registry can build a compiler for each
     * WriteToCrmAnalytics node.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(WriteToCrmAnalytics.class, WriteToCrmAnalyticsCompiler::create);
    }

    /**
     * Only the metadata provider and display props are used; the expression compiler, node and
     * authentication arguments are ignored.
     */
    public static WriteToCrmAnalyticsCompiler create(Node node,
                                                     ExpressionCompiler fedExprCompiler,
                                                     ConnectionMetadataProvider connectionMetadataProvider,
                                                     DisplayProps displayProps,
                                                     Optional<Authentication> authentication) {
        return new WriteToCrmAnalyticsCompiler(connectionMetadataProvider, displayProps);
    }

    /**
     * Returns a fresh CSV path, scoped to the edit session when the session has a non-empty id and
     * unscoped otherwise. An IOException is logged and rethrown as LoomIOException with an ABORTED
     * configuration status.
     */
    private Path getTempCsv(FlowEditSession flowEditSession) throws LoomIOException {
        try {
            Path tempCsv;
            if (flowEditSession == null || Strings.isNullOrEmpty(flowEditSession.getSessionId())) {
                tempCsv = TempFileProvider.getInstance().getTempFile("write-to-crma-", ".csv");
            } else {
                tempCsv =
                        TempFileProvider.getInstance().getTempFile(flowEditSession.getSessionId(), "write-to-crma-", ".csv");
            }
            return tempCsv;
        }
        catch (IOException e) {
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                    new TableauErrorCode(399112878),
                    TableauErrorSource.Configuration, TableauStatusCode.ABORTED);
            m_logger.error("{} ({})", e.getMessage(), serverStatusInfo);
            throw new LoomIOException(serverStatusInfo, "LoomIOFailedToCreateCsvTempFileMsg");
        }
    }

    /**
     * Runs during the front-end stage: it resolves the connection and the parameterised folder and
     * dataset names into an InternalStructure, and it records every validation problem in errors
     * instead of failing.
     */
    @Override
    protected WriteToCrmAnalyticsCompiler.InternalStructure feCompile(
        ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
        Map<String, FieldType> requiredFields, Node node, Path docPath, RunType runType,
        Map<String, NodeProperty> nodeProperties, List<NodePropertyError> errors,
            FlowEditSession flowEditSession) throws LoomException {
        WriteToCrmAnalytics writeToCrmAnalytics = (WriteToCrmAnalytics) node;
        String connectionId = writeToCrmAnalytics.getConnectionId();
        String instanceUrl = "";
        String userName = "";
        String accessToken = "";
        // With an empty connection id, no attributes are read and no name checks run; one
        // missing-settings error is added, and the connection fields stay empty strings.
        if (!connectionId.isEmpty()) {
            Map<String, String> attributes =
                connectionMetadataProvider.getAttributesFromConnection(connectionId);
            instanceUrl = attributes.getOrDefault(INSTANCE_URL_ATTRIBUTE, "");
            if (instanceUrl.isBlank()) {
                String server = attributes.get("server");
                instanceUrl = (!server.isBlank() && !server.startsWith(HTTPS)) ? HTTPS + server : server;
            }
            userName = attributes.getOrDefault("username", "");
            accessToken = attributes.getOrDefault(ACCESS_TOKEN_ATTRIBUTE, "");
            // The dataset name is resolved against the parameter scope, so a parameter reference
            // is checked by its current value, not by its raw text.
            String datasetName = writeToCrmAnalytics.getDatasetName().getValue(parameterScope);
            WriteToCrmAnalyticsCompilerUtils.validateDatasetAndFieldNames(datasetName, outputTypeEnv, errors);
        } else {
            CrmAnalyticsMissingConnectionSettings error = new CrmAnalyticsMissingConnectionSettings(
                new TableauErrorCode(-1468802643), "WriteToCrmAnalytics");
            errors.add(error);
        }
        // Column-type warnings are added even when the connection id is empty.
        WriteToCrmAnalyticsCompilerUtils.addWarningsForInvalidColumns(outputTypeEnv, errors);
        // The folder and dataset names are resolved again here, so the structure holds the values
        // that were checked above.
        WriteToCrmAnalyticsCompiler.InternalStructure internalStructure =
                new WriteToCrmAnalyticsCompiler.InternalStructure(connectionId,
                        accessToken, instanceUrl, userName,
                        writeToCrmAnalytics.getFolderName().getValue(parameterScope),
                        writeToCrmAnalytics.getDatasetName().getValue(parameterScope),
                        flowEditSession);

        return internalStructure;
    }


    /**
     * Runs during the back-end stage: it turns the front-end result into a materialized entity
     * that is written to CSV and then published.
     */
    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput,
                                     TypeEnvironment outputTypeEnv,
                                     WriteToCrmAnalyticsCompiler.InternalStructure internalResults)
            throws LoomException {
        // The base class processes the input model first, and the entity is taken from its result.
        logicalModelInput = super.beCompile(logicalModelInput, outputTypeEnv, internalResults);
        Entity curEntity = logicalModelInput.getEntity();
        PhysicalModel physicalModel = null;
        PublishToCrmAnalyticsModel publishToCrmAnalyticsModel = null;
        // When this is false, physicalModel and publishToCrmAnalyticsModel stay null and are
        // passed as null to createEntityToPublishToThirdParty.
        if (internalResults.isValid()) {
            FlowEditSession flowEditSession = internalResults.flowEditSession;
            // One absolute path feeds both models, which ties the file the rows are written to to
            // the file that is uploaded.
            var tempCsv = getTempCsv(flowEditSession);
            physicalModel = FastCsvConnection.getConnectionForFastCsvFileOutput(tempCsv.toAbsolutePath().toString());
            publishToCrmAnalyticsModel = new PublishToCrmAnalyticsModel(internalResults.getAccessToken(), internalResults.getConnectionId(),
                    internalResults.getInstanceUrl(), internalResults.getUserName(), internalResults.getFolderName(),
                    internalResults.getDataSetName(), tempCsv.toAbsolutePath().toString());

        }

        // Fields are reordered to the display field order before materializing, so the CSV columns
        // follow that order.
        var entityWithDeterminedFieldOrder =
                FieldOrderUtils.orderEntityFields(curEntity, displayProps.getFieldOrder());


        MaterializedEntity entity = MaterializedEntity.createEntityToPublishToThirdParty(
                entityWithDeterminedFieldOrder, physicalModel, publishToCrmAnalyticsModel);
        return new LogicalModel(entity);
    }

    // This node applies no refinements (empty implementation)
    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
                             List<NodePropertyError> errors) throws LoomException {
        return false;
    }

    @Override
    protected List<OutputOperationType> getSupportedOutputOperationTypes() {
        return SUPPORTED_OUTPUT_OPERATIONS;
    }

    // Should never be created since the output operation for CRM Analytics is always create.
    @Override
    protected WriteToCrmAnalyticsCompiler.InternalStructure makeErrorResultsForInvalidPath(
        List<NodePropertyError> errors) {
        // All fields are null, so isValid returns false for this result.
        return new WriteToCrmAnalyticsCompiler.InternalStructure(null,
                null, null, null, null, null, null);
    }

    @Override
    public String getSalesforceOutputIdentifier(InternalStructure internalResults) {
        return String.format("%s:%s:%s", internalResults.getInstanceUrl(),
                internalResults.getFolderName(), internalResults.getDataSetName());
    }

    @Override
    public CrmaAnalyticsData getCrmaNodeInformation(InternalStructure internalResults) {
        // Only the structure itself must be non-null; its fields are copied as they are, so they
        // may be null or empty.
        Preconditions.checkNotNull(internalResults, "internalResults is required.");
        return new CrmaAnalyticsData(internalResults.getConnectionId(),
                internalResults.getAccessToken(),
                internalResults.getInstanceUrl(),
                internalResults.getUserName(),
                internalResults.getFolderName(),
                internalResults.getDataSetName(), internalResults.getFlowEditSession());

    }
}
