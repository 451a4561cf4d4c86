package com.vallalor.loom.doc.versioning;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.versioning.migrator.ClassVersion;
import com.vallalor.loom.doc.versioning.migrator.ConnectionDocumentFeatureVersion;
import com.vallalor.loom.doc.versioning.migrator.DirectlyRegisteredDocumentFeatures;
import com.vallalor.loom.doc.versioning.migrator.DocumentFeatureEntity;
import com.vallalor.loom.doc.versioning.migrator.MaestroDocDocumentFeatureVersion;
import com.vallalor.loom.doc.versioning.migrator.NodeDocumentFeatureVersion;
import com.vallalor.loom.doc.versioning.migrator.NodePropertyDocumentFeatureVersion;
import com.vallalor.loom.doc.versioning.migrator.NumericalVersion;
import com.vallalor.loom.doc.versioning.utils.DocumentFeatureGroupUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The DocumentFeatureManager keeps track of all the DocumentFeatures that have been registered.
 * Also please see {@link MigratorManagerRegistry} for the registered document feature entities.
 */
public class DocumentFeatureManager {
    // ===================== Common Methods =================
    private static final Map<String, DocumentFeature> allDocumentFeatures;
    /**
     * These two maps are inverses of each other. They hold only entities from
     * MigratorManagerRegistry.
     */
    private static final Map<DocumentFeatureVersion, String> featureVersionToId;
    private static final Map<String, DocumentFeatureVersion> idToFeatureVersion;
    private static final Map<String, DocumentFeatureGroup> idToGroup;
    private static final Map<String, Map<String, String>> idToBaseMessages;

    /**
     * Static block to initialize all the DocumentFeatures, including those registered through {@link MigratorManagerRegistry}
     * and the ones explicitly registered in {@link DirectlyRegisteredDocumentFeatures}.
     */
    static {
        // DocumentFeatures across the document library
        Map<String, DocumentFeature> documentFeatures = new HashMap<>();

        // Map of DocumentFeatureVersion -> DocumentFeatureId
        Map<DocumentFeatureVersion, String> featureVersionToIdMap = new HashMap<>();

        // Map of DocumentFeatureId -> DocumentFeatureVersion
        Map<String, DocumentFeatureVersion> idToFeatureVersionMap = new HashMap<>();

        // Map of DocumentFeatureId -> DocumentFeatureGroup Name
        Map<String, DocumentFeatureGroup> idToGroupMap = new HashMap<>();

        // Map of DocumentFeatureId -> base messages of the feature
        Map<String, Map<String, String>> idToBaseMessagesMap = new HashMap<>();

        // Each registry entity fills all five maps. If two entities share a feature version, the
        // later one wins in featureVersionToIdMap, while each id keeps its own version in
        // idToFeatureVersionMap.
        for (DocumentFeatureEntity entity : MigratorManagerRegistry.getRegisteredDocumentFeatureEntities()) {
            String featureId = entity.getDocumentFeatureId();
            DocumentFeature feature = entity.getDocumentFeature();
            // This is the same key as featureId.
            documentFeatures.put(entity.getDocumentFeatureId(), feature);

            DocumentFeatureGroup featureGroup = entity.getDocumentFeatureGroup();
            idToGroupMap.put(featureId, featureGroup);

            idToBaseMessagesMap.put(featureId, entity.getBaseMessages());

            DocumentFeatureVersion featureVersion = entity.getDocumentFeatureVersion();
            featureVersionToIdMap.put(featureVersion, featureId);
            idToFeatureVersionMap.put(featureId, featureVersion);
        }

        // Add any document features that we have explicitly registered.
        for (DocumentFeature feature : DirectlyRegisteredDocumentFeatures.getDocumentFeatures()) {
            // Directly registered features go into documentFeatures only. Group, base-message and
            // version lookups for their ids throw IllegalArgumentException. Because this loop runs
            // second, an id also registered as an entity keeps this DocumentFeature and the
            // entity's group and version data.
            String featureId = feature.getId();
            documentFeatures.put(featureId, feature);
        }

        // Every map is frozen once built. Class initialisation publishes them to all threads, so
        // readers need no lock.
        allDocumentFeatures = Collections.unmodifiableMap(documentFeatures);
        idToGroup = Collections.unmodifiableMap(idToGroupMap);
        idToBaseMessages = Collections.unmodifiableMap(idToBaseMessagesMap);

        featureVersionToId = Collections.unmodifiableMap(featureVersionToIdMap);
        idToFeatureVersion = Collections.unmodifiableMap(idToFeatureVersionMap);
    }

    /**
     * Get the document feature id associated with this version
     * @param featureVersion is the feature version to find its id.
     * @return the document feature id for this version
     * @throws IllegalArgumentException
     */
    public static String getDocumentFeatureId(DocumentFeatureVersion featureVersion) throws IllegalArgumentException {
        // Fails with IllegalArgumentException, with %s filled from the version's toString, when
        // the version is unregistered.
        Preconditions.checkArgument(
                featureVersionToId.containsKey(featureVersion),
                "Unable to find featureVersion %s in maestro-document-library. This usually means this maestro document was generated by a newer version of maestro-document-library than what is currently running.",
                featureVersion
        );

        return featureVersionToId.get(featureVersion);
    }

    /**
     * Get the Document Feature Group given the document feature id.
     * @param documentFeatureId the registered document feature id.
     * @return the Document Feature Group for the feature id.
     * @throws IllegalArgumentException
     */
    public static DocumentFeatureGroup getDocumentFeatureGroup(String documentFeatureId) throws IllegalArgumentException {
        Preconditions.checkArgument(
                idToGroup.containsKey(documentFeatureId),
                "Unable to find document feature id %s in maestro-document-library. This usually means this maestro document was generated by a newer version of maestro-document-library than what is currently running.",
                documentFeatureId
        );

        return idToGroup.get(documentFeatureId);
    }

    /**
     * Gets the base messages for a document feature id.
     * @param documentFeatureId the registered document feature id.
     * @return the base messages for the feature id.
     * @throws IllegalArgumentException
     */
    public static Map<String, String> getBaseMessages(String documentFeatureId) throws IllegalArgumentException {
        Preconditions.checkArgument(
                idToBaseMessages.containsKey(documentFeatureId),
                "Unable to find document feature id %s in maestro-document-library. This usually means this maestro document was generated by a newer version of maestro-document-library than what is currently running.",
                documentFeatureId
        );

        return idToBaseMessages.get(documentFeatureId);
    }

    /**
     * Get the {@link DocumentFeatureVersion} for a document feature id.
     * @param documentFeatureId is the feature id of the document feature.
     * @return the document feature version for a document feature id.
     * @throws IllegalArgumentException
     */
    public static DocumentFeatureVersion getDocumentFeatureVersion(String documentFeatureId) throws IllegalArgumentException {
        Preconditions.checkArgument(
                idToFeatureVersion.containsKey(documentFeatureId),
                "Unable to find document feature id %s in maestro-document-library. This usually means this maestro document was generated by a newer version of maestro-document-library than what is currently running.",
                documentFeatureId
        );

        return idToFeatureVersion.get(documentFeatureId);
    }

    /**
     * Given a software version, find the document features first released in that software version
     * @param releaseSoftwareVersion is a maestro software version.
     * @return the set of document features first supported on this software version
     */
    public static Set<DocumentFeature> getDocumentFeaturesReleasedInSoftwareVersion(MaestroSoftwareVersion releaseSoftwareVersion) {
        // DocumentFeature equality collapses entries that share id, name and first version.
        Set<DocumentFeature> selectedDocFeatures = new HashSet();

        for (Map.Entry<String, DocumentFeature> entry : allDocumentFeatures.entrySet()) {
            DocumentFeature docFeature = entry.getValue();
            // Exact match only. Every registered feature needs a non-null first version, or this
            // throws NullPointerException.
            if (docFeature.getFirstSoftwareVersionSupportedIn().compareTo(releaseSoftwareVersion) == 0) {
                selectedDocFeatures.add(docFeature);
            }
        }

        return selectedDocFeatures;
    }

    /**
     * Given a software version, find the document features that will work for that document
     * @param releaseSoftwareVersion is a maestro software version.
     * @return the set of document features first supported on or before this software version
     */
    public static Set<DocumentFeature> getAllDocumentFeaturesSupportedInSoftwareVersion(MaestroSoftwareVersion releaseSoftwareVersion) {
        Set<DocumentFeature> selectedDocFeatures = new HashSet();

        for (Map.Entry<String, DocumentFeature> entry : allDocumentFeatures.entrySet()) {
            DocumentFeature docFeature = entry.getValue();
            // Includes features first supported in the given version or any earlier one, so the
            // result grows as the version rises.
            if (docFeature.getFirstSoftwareVersionSupportedIn().compareTo(releaseSoftwareVersion) <= 0) {
                selectedDocFeatures.add(docFeature);
            }
        }

        return selectedDocFeatures;
    }

    /**
     * Finds the DocumentFeature for a document feature id
     * @param documentFeatureId the document feature id.
     * @return the DocumentFeature for that document feature id
     */
    public static DocumentFeature getDocumentFeatureById(String documentFeatureId) throws IllegalArgumentException {
        // An unknown id throws IllegalArgumentException; null is never returned for a missing id.
        Preconditions.checkArgument(
                allDocumentFeatures.containsKey(documentFeatureId),
                "Unable to find document feature id %s in maestro-document-library. This usually means this maestro document was generated by a newer version of maestro-document-library than what is currently running.",
                documentFeatureId
        );

        assert allDocumentFeatures.containsKey(documentFeatureId);
        return allDocumentFeatures.get(documentFeatureId);
    }

    /**
     * Finds the DocumentFeature for a document feature version
     * @param featureVersion the feature version of the document feature.
     * @return the DocumentFeature for that document feature version
     * @throws IllegalArgumentException
     */
    public static DocumentFeature getDocumentFeatureByFeatureVersion(DocumentFeatureVersion featureVersion) throws IllegalArgumentException {
        // Two lookups: an unregistered version fails in the first one, and an id missing from
        // allDocumentFeatures fails in the second.
        return getDocumentFeatureById(getDocumentFeatureId(featureVersion));
    }

    // ===================== Node Methods =================

    /**
     * Finds the node DocumentFeature for a node object
     * @param node the node object
     * @return the node document feature object
     * @throws IllegalArgumentException
     */
    public static DocumentFeature getNodeDocumentFeature(Node node) throws IllegalArgumentException {
        // The key comes from the node's runtime class, not its declared type.
        ClassVersion version = new ClassVersion(node.getClass());
        String documentFeatureId = DocumentFeatureManager.getDocumentFeatureId(new NodeDocumentFeatureVersion(version));
        return DocumentFeatureManager.getDocumentFeatureById(documentFeatureId);
    }

    /**
     * Finds the node property DocumentFeature for a node property object
     * @param nodeProperty the node property object
     * @return the node property document feature object
     * @throws IllegalArgumentException
     */
    public static DocumentFeature getNodePropertyDocumentFeature(NodeProperty nodeProperty) throws IllegalArgumentException {
        // The key comes from the property's runtime class.
        ClassVersion version = new ClassVersion(nodeProperty.getClass());
        String documentFeatureId = getDocumentFeatureId(new NodePropertyDocumentFeatureVersion(version));
        return DocumentFeatureManager.getDocumentFeatureById(documentFeatureId);
    }

    // ===================== Connection Methods =================
    /**
     * Finds the connection DocumentFeature for a connection object
     * @param connection the connection object
     * @return the connection document feature object
     * @throws IllegalArgumentException
     */
    public static DocumentFeature getConnectionDocumentFeature(DataConnection connection) throws IllegalArgumentException {
        // The key comes from the connection's runtime class.
        ClassVersion classVersion = new ClassVersion(connection.getClass());

        String featureId = getDocumentFeatureId(new ConnectionDocumentFeatureVersion(classVersion));
        return DocumentFeatureManager.getDocumentFeatureById(featureId);
    }

    // ===================== Maestro Doc Methods =================
    /**
     * Finds the document feature in maestro-document-library for a given maestro doc document feature and its major and minor versions.
     * @param maestroDocFeatureGroup the maestro document library feature group.
     * @param majorVersion the major version of the maestro doc document feature.
     * @param minorVersion the minor version of the maestro doc document feature
     * @return the maestro doc document feature object
     * @throws IllegalArgumentException
     */
    public static DocumentFeature getMaestroDocDocumentFeature (
            DocumentFeatureGroup maestroDocFeatureGroup,
            int majorVersion,
            int minorVersion) throws IllegalArgumentException {

        // Rejects groups that DocumentFeatureGroupUtils does not classify as Maestro document
        // groups, before any map lookup.
        Preconditions.checkArgument(
                DocumentFeatureGroupUtils.isMaestroDocDocumentFeature(maestroDocFeatureGroup),
                "Error with argument maestroDocFeatureGroup %s. Expected to receive a MaestroDocDocumentFeatureGroup, EG: DisplaySettings, Metadata, or Flow",
                maestroDocFeatureGroup);

        // For example, major 1 and minor 0 match the 1.0 values in MaestroDocumentVersion.
        NumericalVersion version = new NumericalVersion(majorVersion, minorVersion);
        MaestroDocDocumentFeatureVersion documentFeatureVersion = new MaestroDocDocumentFeatureVersion(version, maestroDocFeatureGroup);
        String documentFeatureId = DocumentFeatureManager.getDocumentFeatureId(documentFeatureVersion);

        return DocumentFeatureManager.getDocumentFeatureById(documentFeatureId);
    }
}
