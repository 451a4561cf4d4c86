/*
 * Compiles a WriteToDataCloud flow node, which publishes its one input to a remote object through
 * a stored connection and has no downstream outputs. feCompile looks up the connection's
 * attributes through the ConnectionMetadataProvider given at construction. From them it derives
 * the instance URL, user name and access token, and stores these with the evaluated connector and
 * object names in an InternalStructure. beCompile runs only when that structure is valid: it
 * creates a temporary CSV file, points a fast CSV physical model at it, and builds a publish model
 * carrying the same path, so staging and publishing refer to one file. getDataCloudNodeInformation
 * hands the same stored fields to the output validator.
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
import com.vallalor.loom.dataCloud.models.DataCloudData;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.doc.fileformat.v2023_3_1.WriteToDataCloud;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.publishmodel.dataCloud.PublishToDataCloudModel;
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
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a write to Data Cloud node.
 */
public class WriteToDataCloudCompiler extends OneInZeroOutNodeCompiler<WriteToDataCloudCompiler.InternalStructure>
        implements SalesforceOutputValidator<WriteToDataCloudCompiler.InternalStructure> {

    private static Logger m_logger = LoggerFactory.getLogger(WriteToDataCloudCompiler.class);

    /**
     * Attribute key read first for the instance URL; when it is missing or blank, the server
     * attribute is used instead.
     */
    private static final String INSTANCE_URL_ATTRIBUTE = "instanceurl";
    private static final String ACCESS_TOKEN_ATTRIBUTE = "ACCESSTOKEN";
    /**
     * Prepended to a non-blank server value that does not already start with it.
     */
    public static final String HTTPS = "https://";
    private static final List<OutputOperationType> SUPPORTED_OUTPUT_OPERATIONS =
            ImmutableList.of(OutputOperationType.outputOperationTypeCreate);

    /**
     * Supplies the connection attribute map that feCompile reads.
     */
    private final ConnectionMetadataProvider connectionMetadataProvider;

    /**
     * Represents internal structure that this node needs internally.
     */
    static class InternalStructure {

        /**
         * Holds the empty string, not null, when the connection id is empty or the provider
         * returns no attributes.
         */
        final String dataCloudAccessToken;
        final String connectionId;
        final String instanceUrl;
        final String connectorName;
        final String objectName;
        final String userName;
        /**
         * Carried so that beCompile can place the temporary CSV under the session and
         * getDataCloudNodeInformation can pass it on; may be null.
         */
        final FlowEditSession flowEditSession;

        public InternalStructure(String dataCloudAccessToken, String connectionId, String instanceUrl,
                String connectorName, String objectName, String userName, FlowEditSession flowEditSession) {
            this.dataCloudAccessToken = dataCloudAccessToken;
            this.connectionId = connectionId;
            this.instanceUrl = instanceUrl;
            this.connectorName = connectorName;
            this.objectName = objectName;
            this.userName = userName;
            this.flowEditSession = flowEditSession;
        }

        public String getConnectionId() {
            return this.connectionId;
        }

        public String getDataCloudAccessToken() {
            return this.dataCloudAccessToken;
        }

        public String getInstanceUrl() {
            return this.instanceUrl;
        }

        public String getConnectorName() {
            return this.connectorName;
        }

        public String getObjectName() {
            return this.objectName;
        }

        public String getUserName() {
            return this.userName;
        }

        public FlowEditSession getFlowEditSession() {
            return flowEditSession;
        }

        /**
         * instanceUrl is null when makeErrorResultsForInvalidPath built the structure, or when
         * feCompile found a blank instanceurl attribute and no server attribute; an empty string
         * still counts as valid.
         */
        public boolean isValid() {
            return this.instanceUrl != null && this.objectName != null;
        }
    }

    public WriteToDataCloudCompiler(ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps) {
        super(true, displayProps, true);
        this.connectionMetadataProvider = connectionMetadataProvider;
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Maps the WriteToDataCloud document node class to create, so the registry builds this
        // compiler for such nodes.
        return ImmutableMap.of(WriteToDataCloud.class, (CreationFunction) WriteToDataCloudCompiler::create);
    }

    public static WriteToDataCloudCompiler create(Node node, ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
            Optional<Authentication> authentication) {
        // Keeps the metadata provider and display properties; the node, expression compiler and
        // authentication are ignored.
        return new WriteToDataCloudCompiler(connectionMetadataProvider, displayProps);
    }

    /**
     * Creates a new .csv file with the write-to-data-cloud- prefix through TempFileProvider. The
     * file is grouped under the session id when the edit session has a non-empty one, and
     * otherwise is created without a session.
     */
    private Path getTempCsv(FlowEditSession flowEditSession) throws LoomIOException {
        try {
            final Path tempCsv;
            if (flowEditSession == null || Strings.isNullOrEmpty(flowEditSession.getSessionId())) {
                tempCsv = TempFileProvider.getInstance().getTempFile("write-to-data-cloud-", ".csv");
            } else {
                tempCsv = TempFileProvider.getInstance().getTempFile(flowEditSession.getSessionId(),
                        "write-to-data-cloud-", ".csv");
            }
            return tempCsv;
        } catch (IOException e) {
            // The I/O cause is logged together with the status info, then replaced by an aborted
            // configuration error whose message takes no arguments.
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-1783161474),
                    TableauErrorSource.Configuration, TableauStatusCode.ABORTED);
            m_logger.error("{} ({})", e.getMessage(), serverStatusInfo);
            throw new LoomIOException(serverStatusInfo, "LoomIOFailedToCreateCsvTempFileMsg", new Object[0]);
        }
    }

    @Override
    protected WriteToDataCloudCompiler.InternalStructure feCompile(ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, Map<String, FieldType> requiredFields,
            Node node, Path docPath, RunType runType, Map<String, NodeProperty> nodeProperties,
            List<NodePropertyError> errors, FlowEditSession flowEditSession) throws LoomException {
        final WriteToDataCloud writeToDataCloud = (WriteToDataCloud) node;
        String dataCloudAccessToken = "";
        // Must be non-null, since isEmpty is called on it; an empty id skips the lookup and leaves
        // the token, URL and user name empty.
        String connectionId = writeToDataCloud.getConnectionId();
        String instanceUrl = "";
        String userName = "";

        if (!connectionId.isEmpty()) {
            Map<String, String> attributes = this.connectionMetadataProvider.getAttributesFromConnection(connectionId);
            // A null attribute map also leaves the three values empty.
            if (Objects.nonNull(attributes)) {
                instanceUrl = attributes.getOrDefault(INSTANCE_URL_ATTRIBUTE, "");

                if(StringUtils.isBlank(instanceUrl)) {
                    String server = attributes.get("server");
                    instanceUrl = StringUtils.isBlank(server) || server.startsWith(HTTPS) ? server : HTTPS + server;
                }

                userName = attributes.getOrDefault("username", "");
                dataCloudAccessToken = attributes.getOrDefault(ACCESS_TOKEN_ATTRIBUTE, "");
            }
        }

        // Connector and object names are evaluated in the parameter scope, and the edit session is
        // stored so beCompile can create the temporary file under it.
        final WriteToDataCloudCompiler.InternalStructure internalStructure =
                new WriteToDataCloudCompiler.InternalStructure(dataCloudAccessToken, connectionId, instanceUrl,
                        writeToDataCloud.getConnectorName().getValue(parameterScope),
                        writeToDataCloud.getObjectName().getValue(parameterScope), userName,
                        flowEditSession);

        return internalStructure;
    }

    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
            WriteToDataCloudCompiler.InternalStructure internalResults) throws LoomException {
        logicalModelInput = super.beCompile(logicalModelInput, outputTypeEnv, internalResults);
        final Entity curEntity = logicalModelInput.getEntity();

        PhysicalModel physicalModel = null;
        PublishToDataCloudModel publishToDataCloudModel = null;
        // Only a valid structure gets a temporary file, physical model and publish model;
        // otherwise both models reach the entity as null.
        if (internalResults.isValid()) {
            FlowEditSession flowEditSession = internalResults.flowEditSession;
            // A new temporary file is created on each back-end compilation of a valid structure.
            Path tempCsv = getTempCsv(flowEditSession);
            // The same absolute path goes into both the physical model and the publish model, so
            // both refer to one staged file.
            physicalModel =
                    FastCsvConnection.getConnectionForFastCsvFileOutput(tempCsv.toAbsolutePath().toString());
           publishToDataCloudModel = new PublishToDataCloudModel(internalResults.getDataCloudAccessToken(),
                   internalResults.getConnectionId(),
                internalResults.getInstanceUrl(), internalResults.getUserName(), internalResults.getConnectorName(),
                internalResults.getObjectName(), tempCsv.toAbsolutePath().toString());
        }

        // Columns are reordered by the display field order before the entity is materialized.
        Entity entityWithDeterminedFieldOrder =
                FieldOrderUtils.orderEntityFields(curEntity, this.displayProps.getFieldOrder());
        MaterializedEntity entity = MaterializedEntity.createEntityToPublishToThirdParty(
                entityWithDeterminedFieldOrder, physicalModel, publishToDataCloudModel);
        return new LogicalModel(entity);
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            List<NodePropertyError> errors) throws LoomException {
        // no persisted refinements
        return false;
    }

    @Override
    protected List<OutputOperationType> getSupportedOutputOperationTypes() {
        return SUPPORTED_OUTPUT_OPERATIONS;
    }

    @Override
    protected WriteToDataCloudCompiler.InternalStructure makeErrorResultsForInvalidPath(
            List<NodePropertyError> errors) {
        // Adds nothing to errors and returns a structure whose fields are all null, so isValid is
        // false and beCompile builds no staging file or publish model.
        return new WriteToDataCloudCompiler.InternalStructure(null, null, null, null, null, null, null);
    }

    /*
     * Returns the information needed to publish this node's output to Data Cloud.
     */
    @Override
    public DataCloudData getDataCloudNodeInformation(InternalStructure internalResults) {
        // A null structure raises a NullPointerException with this message; an invalid structure
        // is accepted, and its null or empty fields are copied as they are.
        Preconditions.checkNotNull(internalResults, "internalResults is required.");

        final DataCloudData wrietToDataCloudNode =
                new DataCloudData(internalResults.getDataCloudAccessToken(), internalResults.getConnectionId(),
                        internalResults.getInstanceUrl(), internalResults.getUserName(),
                        internalResults.getConnectorName(), internalResults.getObjectName(), internalResults.getFlowEditSession());

        return wrietToDataCloudNode;
    }

    @Override
    public String getSalesforceOutputIdentifier(InternalStructure internalResults) {
        // Returns null for every structure, valid or not.
        return null;
    }
}
