/*
 * Moves flow documents between SOS storage and local temporary files, and reads or rewrites them
 * with MaestroDocumentHandler. Each public method downloads its own temporary copy by data id and
 * deletes it in a finally block, so no document state is held between calls. The injected adapters
 * and config are the only shared fields, and initFlags runs once after injection to set up
 * FeatureFlags. The flows are paired: getConnectionFilesForEncryptionAtRest returns a
 * connection-id-to-data-id map of the same shape updateFlowConnectionsForEncryptionAtRest takes,
 * and unpackFlowForDraft splits a flow into the two ids that combineDraftFiles joins back.
 */
package com.vallalor.flowdocument.library.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.flowdocument.library.adapters.MaestroDocLibraryAdapter;
import com.vallalor.flowdocument.library.adapters.SosAdapter;
import com.vallalor.flowdocument.library.domain.FlowParseResult;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.doc.MaestroDocumentVersioner;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2020_2_1.WriteToDatabase;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionUtils;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionPackager;
import com.vallalor.loom.doc.maestrodocument.extensibilitypackager.ExtensibilityPackager;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.elverel.instrumentation.Instrumented;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

/**
 * Spring registers this bean only when EnableFlowOrchestrationCondition matches, so callers must
 * handle it being absent.
 */
@Service
@Conditional(EnableFlowOrchestrationCondition.class)
@SuppressWarnings("unused")
public class FlowDocumentService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDocumentService.class);

    /**
     * SOS type used for rewritten and edited flows, and also for the extract files uploaded by
     * getConnectionFilesForEncryptionAtRest.
     */
    private static final String FLOW_SOS_TYPE_NAME = "flow";
    /**
     * Type names used when unpackFlowForDraft stores the draft document and its packaged-files
     * folder.
     */
    private static final String FLOW_SOS_DRAFT_DOCUMENT_TYPE_NAME = "flow_draft_document";
    private static final String FLOW_SOS_DRAFT_PACKAGED_FILES_TYPE_NAME = "flow_draft_packaged_files";
    /**
     * Type names for the graph image and thumbnail that parseFlowUpload pulls out of an upload.
     */
    private static final String FLOW_SOS_GRAPH_IMAGE_TYPE_NAME = "flow_graph_image";
    private static final String FLOW_SOS_THUMBNAIL_TYPE_NAME = "flow_thumbnail";

    /**
     * Connection names ending with this extension are renamed to end in .hyper,
     * case-insensitively, for example Sales.TDE becomes Sales.hyper.
     */
    private static final String LEGACY_EXTRACT_FILE_EXTENSION = ".tde";

    private final SosAdapter m_sosAdapter;
    private final ServiceConfig m_serviceConfig;
    private final MaestroDocLibraryAdapter m_maestroDocAdapter;
    private final IFeatureFlagService m_featureFlagService;

    @Autowired
    public FlowDocumentService(SosAdapter sosAdapter,
                               ServiceConfig serviceConfig,
                               MaestroDocLibraryAdapter maestroDocAdapter,
                               IFeatureFlagService featureFlagService) {
        m_sosAdapter = sosAdapter;
        m_serviceConfig = serviceConfig;
        m_maestroDocAdapter = maestroDocAdapter;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Runs once after constructor injection, so FeatureFlags is set up before any request reaches
     * this service; the only flag set is the future-features flag, taken from ServiceConfig.
     */
    @PostConstruct
    public void initFlags() {
        // Wrapped as unmodifiable below, so FeatureFlags cannot change this map after
        // initialization.
        final Map<String, Boolean> ffMap = new HashMap<>();
        ffMap.put(FeatureFlags.FUTURE_FEATURE_FLAG, this.m_serviceConfig.futureFeaturesEnabled());
        FeatureFlags.initialize(Collections.unmodifiableMap(ffMap), this.m_featureFlagService);
    }

    /**
     * Updates a Flow's connections to use files retrieved from SOS.
     * @param flowDataId Flow to update
     * @param connIdsToFiles connIds mapped to SOS dataId.
     * @return the flow's new SOS data id
     */
    @Instrumented("microservice.maestro.documentservice.updateFlowConnectionsForEncryptionAtRest")
    public String updateFlowConnectionsForEncryptionAtRest(String flowDataId,
                                                           Map<String, String> connIdsToFiles) {
        // Downloaded to a local file that the finally block deletes whether the rewrite succeeds
        // or fails.
        File flowFile = m_sosAdapter.getFlowFileFromSOS(flowDataId);
        File updatedFile = null;
        try {
            MaestroDocument doc = getMaestroDocumentFromFile(flowFile);
            Map<String, DataConnection> connections = doc.getLoomDoc().getConnections();
            // Connections whose id is not a key in connIdsToFiles are left as they are, and map
            // keys that match no connection are ignored.
            for (Map.Entry<String, DataConnection> connectionEntry : connections.entrySet()) {
                if (connIdsToFiles.keySet().contains(connectionEntry.getKey())) {
                    // Each matched connection gets the extract file downloaded for its data id,
                    // and its name and attributes are changed before doc is saved below.
                    updateConnectionFilePathFromDataId(connectionEntry.getValue(),
                            connIdsToFiles.get(connectionEntry.getKey()),
                            doc.getLoomDoc().getParameters());
                }
            }
            // The rewritten flow goes to a new temp file; both the new target path and the
            // downloaded flow's path are passed to save.
            updatedFile = TempFileProvider.getInstance().getTempFile("updatedFlow", ".tflx").toFile();
            MaestroDocumentHandler.save(updatedFile.getAbsolutePath(),
                    doc,
                    flowFile.getAbsolutePath(),
                    null, // no extract handling
                    null); // no explicit folder structure
            // Returns a new data id; the flow stored under flowDataId is not overwritten.
            return m_sosAdapter.saveFile(FLOW_SOS_TYPE_NAME, updatedFile);
        } catch (Exception e) {
            // Any checked or unchecked failure reaches the caller as a RuntimeException.
            // updatedFile may still be null here, and deleteQuietly accepts null.
            throw new RuntimeException(e);
        } finally {
            FileUtils.deleteQuietly(flowFile);
            FileUtils.deleteQuietly(updatedFile);
        }
    }

    /**
     * Downloads the extract for extractDataId, moves it under the connection's name in its own
     * download directory, then points the dbname attribute at the moved file, drops db-format and
     * updates the connection's name.
     */
    private void updateConnectionFilePathFromDataId(DataConnection connection, String extractDataId,
                                                    ParameterScope parameterScope) throws InvalidMaestroDocumentException {
        // Fetched before any changes; the new dbname and the removed db-format are written into
        // this map at the end rather than set back on the connection.
        Map<String, String> attributes = connection.getConnectionAttributes(parameterScope);

        String connectionName = connection.getName().getNativeParameter();
        String updatedConnName = null;
        // The check uses contains, but the replacement is anchored at the end, so a name like
        // Orders.tde.csv passes the check and stays unchanged.
        if(!StringUtils.isBlank(connectionName) && connectionName.toLowerCase().contains(LEGACY_EXTRACT_FILE_EXTENSION)) {
            updatedConnName = connectionName.replaceFirst("(?i)" + LEGACY_EXTRACT_FILE_EXTENSION + "$",
                    ".hyper");
        }
        //If the name is not an extract, we should just use the original connection name.
        updatedConnName = Optional.ofNullable(updatedConnName).orElse(connectionName);

        // The download's parent directory becomes the directory that must contain the renamed
        // file.
        File extractFile = m_sosAdapter.getFlowFileFromSOS(extractDataId);
        File dirExtractFilesParent = extractFile.getParentFile();

        // Move the downloaded file next to itself under the connection's name.
        Path updatedConnectionFilePath = dirExtractFilesParent.toPath().resolve(updatedConnName);
        // Both paths are made absolute and normalized before comparing, so segments such as .. are
        // resolved first. With a parent of /tmp/a, the name ../b.hyper gives /tmp/b.hyper, which
        // is outside /tmp/a and is rejected; a name that resolves to /tmp/a itself is rejected by
        // the equality test.
        Path extractDir = dirExtractFilesParent.toPath().toAbsolutePath().normalize();
        Path normalizedConnectionFilePath = updatedConnectionFilePath.toAbsolutePath().normalize();
        if (!normalizedConnectionFilePath.startsWith(extractDir) || normalizedConnectionFilePath.equals(extractDir)) {
            // The downloaded file is removed before throwing, so a rejected name leaves no temp
            // file behind.
            FileUtils.deleteQuietly(extractFile);
            throw new RuntimeException("Connection name does not denote a file in the extract folder: " + updatedConnName);
        }
        try {
            // Source and target share a directory, and therefore a file store, which an atomic
            // move needs; if the move fails, the IOException is wrapped below.
            Files.move(extractFile.toPath(), updatedConnectionFilePath, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Both the partial target and the source are removed before the error is raised.
            FileUtils.deleteQuietly(updatedConnectionFilePath.toFile());
            FileUtils.deleteQuietly(extractFile);
            throw new RuntimeException("Error moving updated connection file", e);
        }
        FileUtils.deleteQuietly(extractFile);
        // The moved file has to outlast this method because dbname now points at it and the caller
        // saves the flow afterwards, so it is only scheduled for deletion when the JVM exits.
        updatedConnectionFilePath.toFile().deleteOnExit();

        attributes.put("dbname", updatedConnectionFilePath.toString());
        attributes.entrySet().removeIf(e -> e.getKey().equals("db-format"));
        // Keeps the connection's name in step with the file it now refers to.
        connection.setName(new StringParameter(updatedConnName));
    }

    /**
     * Return a map from connection LUIDs to the SOS data ids of the extract files for that connection.
     *
     * Only returns extract connections, returns no connection for non-extracts.
     *
     * @param flowDataId SOS id of the FlowDoc.
     */
    @Instrumented("microservice.maestro.documentservice.getConnectionFilesForEncryptionAtRest")
    public Map<String, String> getConnectionFilesForEncryptionAtRest(String flowDataId) throws InvalidMaestroDocumentException {
        // Parsed from a temp copy that getMaestroDocumentFromSOS has already deleted by the time
        // it returns.
        MaestroDocument doc = getMaestroDocumentFromSOS(flowDataId);
        Map<String, String> connIdsToPaths = new HashMap<>();
        // Only connections whose class attribute is dataengine or hyper are considered; with none,
        // the result is an empty map.
        Map<String, DataConnection> extractConnections = retrieveExtractConnections(doc);
        for (Map.Entry<String, DataConnection> connEntry : extractConnections.entrySet()) {
            // The dbname attribute is read as a local file path, and that file is uploaded as-is
            // under the flow SOS type.
            final String filePath = ((DataConnection<?>) connEntry.getValue())
                    .getConnectionAttributes(doc.getLoomDoc().getParameters())
                    .get("dbname");
            final File connFile = new File(filePath);
            final String tempConnectionDataId = this.m_sosAdapter.saveFile(FLOW_SOS_TYPE_NAME, connFile);
            LOGGER.debug("Put connection file in temp SOS storage, with id {}", tempConnectionDataId);
            // Key is the connection id from the document; value is the new temporary SOS data id.
            connIdsToPaths.put(connEntry.getKey(), tempConnectionDataId);
            // Removes the local file at the dbname path once it is uploaded, so the path in the
            // document no longer exists on disk afterwards.
            FileUtils.deleteQuietly(connFile);
        }
        return connIdsToPaths;
    }

    /**
     * Filters connections by the value of their class attribute. A connection without that
     * attribute yields null, which the HashSet lookup does not match, so it is skipped. Returns a
     * new map keyed by connection id.
     */
    private Map<String, DataConnection> retrieveConnectionsOfSpecifiedClass(Set<String> connectionClasses,
                                                                            MaestroDocument doc) throws InvalidMaestroDocumentException {
        Map<String, DataConnection> connections = doc.getLoomDoc().getConnections();
        HashMap<String, DataConnection> extractConnections = new HashMap<>();
        for (Map.Entry<String, DataConnection> connectionEntry : connections.entrySet()) {
            Map<String, String> connectionAttrs =
                    connectionEntry.getValue()
                            .getConnectionAttributes(doc.getLoomDoc().getParameters());
            String connectionClass = connectionAttrs.get("class");
            if (connectionClasses.contains(connectionClass)) {
                extractConnections.put(connectionEntry.getKey(), connectionEntry.getValue());
            }
        }
        return extractConnections;
    }

    private Map<String, DataConnection> retrieveExtractConnections(MaestroDocument doc)
            throws InvalidMaestroDocumentException {
        // Class names are matched exactly and case-sensitively against these two values.
        Set<String> extractConnectionClasses = new HashSet<>(Arrays.asList(
                "dataengine", "hyper"));
        return retrieveConnectionsOfSpecifiedClass(extractConnectionClasses, doc);
    }

    /**
     * Edit attributes of the specified connections in the flow doc.
     * @param flowDataId SOS data id of the flow doc
     * @param connectionIds The connection ids in the Flow Doc to edit
     * @param newAttributes The name/value pairs to set within connections
     * @return SOS data id of the new flow doc.
     */
    @Instrumented("microservice.maestro.documentservice.editFlowConnections")
    public String editFlowConnections(String flowDataId, List<String> connectionIds, Map<String, String> newAttributes) {
        // Downloaded flow file; it is rewritten in place, uploaded as a new document, and deleted
        // in finally.
        File flowFile = m_sosAdapter.getFlowFileFromSOS(flowDataId);
        try {
            MaestroDocument doc =
                    MaestroDocumentHandler.readBlob(flowFile.getAbsolutePath());
            // A copy of the connection map that is set back on the document before saving; the
            // DataConnection values in it are the same objects.
            Map<String, DataConnection> connections = new HashMap<>(doc.getLoomDoc().getConnections());
            // Ids with no matching connection are skipped without error.
            for (String luid : connectionIds) {
                DataConnection connection = connections.get(luid);
                if (connection != null) {
                    Map<String, String> attrs = connection.getConnectionAttributes(doc.getLoomDoc().getParameters());
                    for (Map.Entry<String, String> change : newAttributes.entrySet()) {
                        // Only attributes the connection already has are overwritten; new keys are
                        // never added. For newAttributes {server: x, port: y} on a connection that
                        // has only server, only server changes.
                        if (attrs.containsKey(change.getKey())) {
                            attrs.put(change.getKey(), change.getValue());
                        }
                    }
                }
            }
            doc.getLoomDoc().setConnections(connections);
            // Target and source are the same downloaded file, so the save replaces it before it is
            // uploaded below.
            MaestroDocumentHandler.save(flowFile.getAbsolutePath(),
                    doc, flowFile.getPath(),
                    null, // no extract handling
                    null); // no explicit folder structure
            return m_sosAdapter.saveFile(FLOW_SOS_TYPE_NAME, flowFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            FileUtils.deleteQuietly(flowFile);
        }
    }

    /**
     * Validate a flow upload, parse the doc, and cache an associated graph image
     */
    @Instrumented("microservice.maestro.documentservice.parseFlowUpload")
    public FlowParseResult parseFlowUpload(String uploadDataId) {
        // Temporary copy of the upload, deleted in finally on every path, including the error
        // path.
        File rawTfl = m_sosAdapter.getFlowFileFromSOS(uploadDataId);
        final String flowAbsPath = rawTfl.getAbsolutePath();

        LOGGER.debug("retrieved resource to {}", flowAbsPath);

        LOGGER.trace("reading maestro doc");

        MaestroDocument doc;
        String flowGraphDataId = null;
        String flowThumbnailDataId = null;
        String flowReducedDataId = null;
        String docVersion;
        // These stay null when the document uses unsupported features, so the result then carries
        // only docVersion.
        Set<String> connectionIdsUsedInFlow = null;
        try {
            doc = MaestroDocumentHandler.readBlob(flowAbsPath);

            // docVersion is the lowest software version able to handle every feature the document
            // uses.
            docVersion = MaestroDocumentVersioner.getMinimumSoftwareVersionFromFeatures(
                    doc.getMetadata().getDocumentFeaturesUsedInDocument()).getVersionString();

            LOGGER.debug("maestro doc read, parsing other resources");

            // The data folder is saved only when the reduced-flows config is on and the document
            // is packaged; for upload id abc it is stored under abc_data.
            if (m_serviceConfig.reducedPrepFlowsFeatureEnabled()) {
                if (doc.getMetadata().getIsPackagedMaestroDocument()) {
                    LOGGER.trace("reading and saving flow data");
                    flowReducedDataId = m_sosAdapter.saveDataFolder(flowAbsPath, uploadDataId + "_data", doc.getLoomDoc());
                    LOGGER.debug("flow data saved");
                }
            }

            // Graph image and thumbnail are read straight from the flow file's entries and stored
            // under their own SOS types; the returned ids go into the result.
            flowGraphDataId =
                    m_sosAdapter.saveTflResource(
                            flowAbsPath,
                            MaestroDocumentHandler.FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION,
                            FLOW_SOS_GRAPH_IMAGE_TYPE_NAME,
                            MaestroDocumentHandler::readFlowGraphImage);
            flowThumbnailDataId =
                    m_sosAdapter.saveTflResource(flowAbsPath,
                            MaestroDocumentHandler.FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION,
                            FLOW_SOS_THUMBNAIL_TYPE_NAME,
                            MaestroDocumentHandler::readSvgThumbnail);
            connectionIdsUsedInFlow = getConnectionIdsUsedInFlow(doc.getLoomDoc());
        } catch (UnsupportedDocumentFeaturesException e1) {
            doc = null;
            // Only the version is determined from the unsupported features
            docVersion = MaestroDocumentVersioner.getMinimumSoftwareVersionFromFeatures(
                    ImmutableSet.copyOf(e1.getUnsupportedDocumentFeatures())).getVersionString();
        } catch (MaestroDocumentException e) {
            // Other document read errors become a validation error on the dataId attribute,
            // carrying FLOW_FILE_INVALID_DOCUMENT as the validation code.
            throw new OperationArgumentInvalidException.Builder()
                    .withResourceId(uploadDataId)
                    .withAttributeName("dataId")
                    .withMessage(String.format("Unknown problem reading the provided Flow file: %s", e.toString()))
                    .withCause(e)
                    .withValidationCode(String.valueOf(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT))
                    .build();
        } finally {
            FileUtils.deleteQuietly(rawTfl);
        }

        LOGGER.info("{} successfully parsed", uploadDataId);
        return new FlowParseResult(doc, flowReducedDataId, flowGraphDataId, flowThumbnailDataId, docVersion,
                connectionIdsUsedInFlow);
    }

    /**
     * Gathers the connection ids referenced by input nodes and WriteToDatabase nodes, then keeps
     * only ids the document actually declares. Nodes referencing {c1, c2} in a document declaring
     * {c1, c3} give {c1}. The result is an unmodifiable view from Guava's Sets.intersection.
     */
    private static Set<String> getConnectionIdsUsedInFlow(LoomDoc loomDoc) {
        final Set<String> usedConnectionIds = new HashSet<>();

        for (final Node node : loomDoc.getAllNodes().values()) {
            if (node instanceof InputNode) {
                final InputNode inputNode = (InputNode) node;
                usedConnectionIds.add(inputNode.getConnectionId());
            } else if (node instanceof WriteToDatabase) {
                final WriteToDatabase writeNode = (WriteToDatabase) node;
                usedConnectionIds.add(writeNode.getConnectionId());
            }
        }

        return Sets.intersection(usedConnectionIds, new HashSet<>(loomDoc.getConnectionIds()));
    }

    /**
     * Gets the maestro document from a file.
     */
    @VisibleForTesting
    MaestroDocument getMaestroDocumentFromFile(File flowFile) {
        try {
            return MaestroDocumentHandler.readBlob(flowFile.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the maestro document from SOS.
     */
    @VisibleForTesting
    MaestroDocument getMaestroDocumentFromSOS(String flowDataId) {
        // The temp file is deleted in finally, even when parsing throws.
        File flowFile = m_sosAdapter.getFlowFileFromSOS(flowDataId);
        try {
            return getMaestroDocumentFromFile(flowFile);
        } finally {
            FileUtils.deleteQuietly(flowFile);
        }
    }

    /**
     * Gets the list of non-packaged connection Ids whose input file location is not allowed.
     */
    @Instrumented("microservice.maestro.documentservice.getInvalidConnectionIds")
    public List<String> getInvalidConnectionIds(String flowDataId) {
        // Only connections that have a file path and are not packaged are checked against the
        // allowed input locations; packaged connections and connections without a path never
        // appear in the result.
        MaestroDocument doc = getMaestroDocumentFromSOS(flowDataId);
        Map<String, DataConnection> connections = doc.getLoomDoc().getConnections();
        LOGGER.debug("Number of connections in loomdoc: {}", connections.size());
        //Map connectionId to file path
        Map<String, String> inputConnectionFilePaths = ConnectionUtils.getConnectionIdToFilePathMap(doc.getLoomDoc().getParameters(), connections);
        List<String> invalidConnectionIds = new ArrayList<>();
        for (String connectionId : connections.keySet()) {
            //Only connections with a file path are checked
            if (inputConnectionFilePaths.containsKey(connectionId)) {
                DataConnection connection = connections.get(connectionId);
                String filePath = inputConnectionFilePaths.get(connectionId);
                if (connection != null && !connection.getIsPackaged()) {
                    //Not a packaged connection
                    if (!ConfigUtils.isInputFileLocationAllowed(filePath)) {
                        invalidConnectionIds.add(connectionId);
                    }
                }
            }
        }
        LOGGER.debug("Number of invalid connections in loomdoc: {}", invalidConnectionIds.size());
        return invalidConnectionIds;
    }

    /**
     * Gets the list of output node Ids that have invalid output paths.
     */
    @Instrumented("microservice.maestro.documentservice.getInvalidNodeIds")
    public List<String> getInvalidNodeIds(String flowDataId) throws InvalidMaestroDocumentException {
        // Collects the ids of output nodes whose output paths include at least one location that
        // ConfigUtils rejects; nodes that are not outputs are never checked.
        MaestroDocument doc = getMaestroDocumentFromSOS(flowDataId);
        List<String> invalidNodes = new ArrayList<>();
        Collection<Node> allNodes = doc.getLoomDoc().getAllNodes().values();
        LOGGER.debug("Number of nodes in loomdoc: {}", allNodes.size());

        for (Node outputNode : allNodes) {
            // The cast is made only after the base type check confirms an output node.
            if (outputNode.getBaseType()  == NodeBaseType.output &&
                    outputNodeHasInvalidOutputPath((OutputNode) outputNode, doc.getLoomDoc().getParameters())) {
                invalidNodes.add(outputNode.getId());
            }
        }
        LOGGER.debug("Number of invalid nodes in loomdoc: {}", invalidNodes.size());
        return invalidNodes;

    }

    /**
     * Returns true at the first disallowed path. Output nodes that are not path-based, and
     * path-based nodes with no paths, return false.
     */
    private boolean outputNodeHasInvalidOutputPath(OutputNode outputNode, ParameterScope parameterScope) throws InvalidMaestroDocumentException {
        if (outputNode instanceof IPathBasedOutputNode) {
            List<String> filePaths = ((IPathBasedOutputNode) outputNode).getOutputPaths(parameterScope);
            for (String filePath : filePaths) {
                if (!ConfigUtils.isOutputFileLocationAllowed(filePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets a mapping from connection and node ID to its name for all connections and Nodes in the enclosed FlowDoc.
     *
     *
     * @param flowDataId The Id in SOS of the Flow Doc contained in the Flow of interest
     */
    @Instrumented("microservice.maestro.documentservice.getNodeIdsToNodeNamesMap")
    public Map<String, String> getNodeIdsToNodeNamesMap(String flowDataId) {
        // Temp copy deleted in finally before the map is built, so only the parsed LoomDoc is used
        // afterwards.
        File flowFile = m_sosAdapter.getFlowFileFromSOS(flowDataId);
        LoomDoc loomDoc;
        try {
            LOGGER.debug("parsing document {}", flowDataId);
            loomDoc = MaestroDocumentHandler.readBlob(flowFile.getAbsolutePath()).getLoomDoc();
            LOGGER.debug("parsed document {}", flowDataId);
        } catch (MaestroDocumentException mde) {
            // Only MaestroDocumentException is wrapped here; other exceptions pass through
            // unchanged.
            throw new RuntimeException(mde);
        } finally {
            FileUtils.deleteQuietly(flowFile);
        }

        // Connections go in first and nodes second, so if a node id equals a connection id, the
        // node's name replaces the connection's.
        Map<String, String> resultMap = new HashMap<>();
        loomDoc.getConnections().forEach((id, conn) -> {
            String name = conn.getName().getNativeParameter();
            LOGGER.trace("adding connection {} with name {}", id, name);
            resultMap.put(id, name);
        });
        loomDoc.getAllNodes().forEach((id, node) -> {
            String name = node.getName();
            LOGGER.trace("adding node {} with name {}", id, name);
            resultMap.put(id, node.getName());
        });

        return resultMap;
    }

    /**
     * Gets a maestro doc object from SOS.
     */
    @Instrumented("microservice.maestro.documentservice.getMaestroDocument")
    public MaestroDocument getMaestroDocument(String flowDataId) {
        // Parses a temp copy and deletes it in finally, so the returned document no longer has its
        // source file on disk.
        File flowFile = m_sosAdapter.getFlowFileFromSOS(flowDataId);
        try {
            LOGGER.debug("parsing document {}", flowDataId);
            MaestroDocument maestroDoc = MaestroDocumentHandler.readBlob(flowFile.getAbsolutePath());
            LOGGER.debug("parsed document {}", flowDataId);
            return  maestroDoc;
        } catch (MaestroDocumentException mde) {
            throw new RuntimeException(mde);
        } finally {
            FileUtils.deleteQuietly(flowFile);
        }
    }


    /*
     * Get the flow document version supported by the server.
     */
    @Instrumented("microservice.maestro.documentservice.getSupportedFlowDocumentVersion")
    public String getSupportedFlowDocumentVersion() {
        // With future features on, reports the future version string; otherwise the current
        // released version.
        if (m_serviceConfig.futureFeaturesEnabled()) {
            return MaestroReleasedVersions.MAESTRO_FUTURE.getVersionString();
        } else {
            return MaestroDocumentVersioner.getCurrentMaestroReleasedVersion().getVersionString();
        }

    }

    /*
     * Check if the flow document is compatible with the version supported by the server.
     */
    @Instrumented("microservice.maestro.documentservice.isFlowDocumentVersionCompatible")
    public boolean isFlowDocumentVersionCompatible(String versionFromClient) {
        boolean isCompatible;
        try {
            // The client string is parsed first, so an unrecognized version returns false even
            // with future features on. Otherwise, future features make every recognized version
            // compatible, and without them the server's current version must be greater than or
            // equal to the client's; a client version newer than the server's returns false.
            final MaestroSoftwareVersion flowDocumentVersion = MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(versionFromClient);
            final MaestroSoftwareVersion serverDocumentVersion = MaestroDocumentVersioner.getCurrentMaestroReleasedVersion();
            isCompatible = m_serviceConfig.futureFeaturesEnabled() ? true : serverDocumentVersion.compareTo(flowDocumentVersion) >= 0;
        } catch (IllegalArgumentException e) {
            LOGGER.warn("{} is not recognized as a valid Prep Builder release version. The flow is considered as" +
                            " incompatible and run flow is disabled",
                    versionFromClient);
            isCompatible = false;
        }
        return isCompatible;
    }

    /**
     * Get the safe paths that a client can read from using the Input Node
     *
     * @return The safe paths that a client can read from using the Input Node
     */
    @Instrumented("microservice.maestro.documentservice.getInputSafePaths")
    public List<String> getInputSafePaths() {
        // Read from the application config each time it is called; nothing is cached here.
        return ConfigUtils.getAppConfig().getInputNodeAllowedPaths();
    }

    /**
     * Get the safe paths that a client can write to using the Output Node
     *
     * @return The safe paths that a client can write to using the Output Node
     */
    @Instrumented("microservice.maestro.documentservice.getOutputSafePaths")
    public List<String> getOutputSafePaths() {
        return ConfigUtils.getAppConfig().getOutputNodeAllowedPaths();
    }

    /**
     * Combines a draft document and packaged files to form a complete draft.
     */
    @Instrumented("microservice.maestro.documentservice.combineDraftFiles")
    public String combineDraftFiles(int siteId, String documentDataId, String packagedFilesDataId,
                                    String draftDocumentSosType, String packagedFilesSosType) {
        // Downloads the draft document and the packaged-files folder, packs connection files and
        // then extensibility files into the draft document file in place, and uploads the result
        // under draftDocumentSosType as a new data id.
        File draftDocFile = null;
        File draftPackagedFiles = null;
        try {
            draftDocFile = m_sosAdapter.getFileFromSOS(documentDataId, draftDocumentSosType);

            // for packing files, we need the draft document to exist. This is a guard clause when that doesn't happen
            if (draftDocFile == null) {
                throw new RuntimeException("Cannot combine a null draft document.");
            }

            // Fetched only after the draft document is known to exist.
            draftPackagedFiles = m_sosAdapter.getVirtualFolderFromSOS(siteId, packagedFilesDataId, packagedFilesSosType);

            // If no packaged files were found in sos return the documentDataId unchanged.
            if (draftPackagedFiles == null) {
                // With no packaged files, nothing is packed or uploaded, and the finally block
                // still deletes the downloaded draft.
                return documentDataId;
            }

            // Only this result decides success. Extensibility packing below runs even when it is
            // false, and the error is raised afterwards.
            final boolean connectionsPacked = m_maestroDocAdapter.packPackagedFiles(
                    draftDocFile,
                    new ConnectionPackager().getDirectory(),
                    draftPackagedFiles.getAbsolutePath(), true, true);
            // The return value of the extensibility packing is not checked.
            m_maestroDocAdapter.packPackagedFiles(
                    draftDocFile,
                    new ExtensibilityPackager(new HashMap<>()).getDirectory(),
                    draftPackagedFiles.getAbsolutePath(), true, true);

            if (!connectionsPacked) {
                throw new RuntimeException("Error combining draft files into a flow file.");
            }

            // Uploads the draft file modified by both packing steps; the input data ids are left
            // in place.
            return m_sosAdapter.saveFile(draftDocumentSosType, draftDocFile);

        } catch (LoomIOException | IOException e) {
            LOGGER.error("Error combining draft files into a flow file.");
            throw new RuntimeException(e);
        } finally {
            FileUtils.deleteQuietly(draftDocFile);
            FileUtils.deleteQuietly(draftPackagedFiles);
        }
    }

    /**
     * Unpacks a flow document into a draft document and packaged files.
     */
    @Instrumented("microservice.maestro.documentservice.unpackFlowForDraft")
    public Pair<String, String> unpackFlowForDraft(int siteId, String flowDataId) {
        // Downloads the flow, unpacks its connection and extensibility packaged files into a temp
        // directory, and returns the draft document id on the left and the packaged-files folder
        // id on the right.
        File flowFile = null;
        Path tempDirectory = null;
        try {
            flowFile = m_sosAdapter.getFileFromSOS(flowDataId, FLOW_SOS_TYPE_NAME);
            LoomDoc loomDoc = null;
            try {
                // The LoomDoc is optional here: any read failure passes null to the unpackers
                // instead of aborting.
                loomDoc = getMaestroDocumentFromFile(flowFile).getLoomDoc();
            } catch (RuntimeException e) {
                // If any problems reading loomdoc, treat it as null.
                loomDoc = null;
            }
            // The temp directory and everything unpacked into it are removed in finally;
            // deleteQuietly deletes directories recursively.
            tempDirectory = Files.createTempDirectory("tempPackagedFilesDir");
            final Map<String, List<String>> connectionsPaths = this.m_maestroDocAdapter.unpackPackagedFiles(
                    flowFile,
                    new ConnectionPackager().getDirectory(),
                    tempDirectory.toString(), true, loomDoc);
            this.m_maestroDocAdapter.unpackPackagedFiles(
                    flowFile,
                    new ExtensibilityPackager(new HashMap<>()).getDirectory(),
                    tempDirectory.toString(), true, loomDoc);
            // flowFile is uploaded only after both unpack calls have run on it.
            String draftDocumentDataId = m_sosAdapter.saveFile(
                    FLOW_SOS_DRAFT_DOCUMENT_TYPE_NAME,
                    flowFile
            );
            String draftPackagedFilesDataId = null;
            // Storage depends only on the connection unpack result, so extensibility files alone
            // are not saved and the right side of the pair is null.
            if (connectionsPaths.size() > 0) {
                // only store packaged files if there are any to store
                draftPackagedFilesDataId = m_sosAdapter.saveVirtualFolder(
                        FLOW_SOS_DRAFT_PACKAGED_FILES_TYPE_NAME,
                        siteId,
                        tempDirectory.toFile()
                );
            }

            return ImmutablePair.of(draftDocumentDataId, draftPackagedFilesDataId);

        } catch (LoomIOException | IOException e) {
            LOGGER.error("Error unpacking flow file into draft files.");
            throw new RuntimeException(e);
        } finally {
            FileUtils.deleteQuietly(flowFile);
            if (tempDirectory != null) {
                FileUtils.deleteQuietly(tempDirectory.toFile());
            }
        }
    }

}
