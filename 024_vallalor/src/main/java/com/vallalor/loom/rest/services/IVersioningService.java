package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.rest.api.versioning.SoftwareVersionParams;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * This class provides helper methods to downgrade a Maestro document
 * to be compatible with a target software version.
 */
public interface IVersioningService {

    /**
     * Downgrades the provided Maestro doc to be compatible with the specified target software version.
     *
     * @param loomDoc              The Maestro doc to downgrade
     * @param targetSoftwareVersion The software version that the Maestro doc needs to be downgraded to be compatible with.
     * @return A SoftwareVersionParams object containing the doc after it's been downgraded (should be the same as the provided doc),
     * a list of serialized docs with errors from downgrading, and a boolean value indicating whether or not
     * the provided document has changed due to the downgrade
     * @throws MaestroDocumentException If the provided doc already has a newer version number than the target software version.
     */
    SoftwareVersionParams downgrade(MaestroDocument loomDoc, String targetSoftwareVersion)
            throws MaestroDocumentException;

    /**
     * Forcibly downgrades the provided doc, even if it didn't think we'd be able to.
     *
     * @param loomDoc                             The Maestro doc to downgrade
     * @param targetSoftwareVersion The software version that the Maestro doc needs to be downgraded to be compatible with.
     * @return A SoftwareVersionParams object containing the doc after it's been downgraded (should be the same as the provided doc),
     * a list of serialized docs with errors from downgrading, and a boolean value indicating whether or not
     * the provided document has changed due to the downgrade
     */
    SoftwareVersionParams forceDowngrade(MaestroDocument loomDoc, String targetSoftwareVersion)
            throws MaestroDocumentException;



    /**
     * Gets the serialized Maestro document (retrieved using the provided flowId) and then upgrades it to the current doc version.
     * This is done by trying to deserialize the document and then serializing it again with the current doc version.
     *
     * @param flowId Can be either an existing flow id or a path to a flow/doc on the file system
     * @param pathToDoc Path to the current flow/doc as string
     * @param isManagedFlow A boolean indicating whether or not the document is published
     * @param flowEditSession Flow edit session of user who is trying to upgrade document
     * @return A SoftwareVersionParams object containing the upgraded doc,
     * a list of serialized docs with errors from upgrading, and a boolean value indicating whether or not
     * the provided document has changed due to the upgrade
     * @throws LoomException
     */
    SoftwareVersionParams getAndUpgradeDoc(String flowId, String pathToDoc, boolean isManagedFlow, FlowEditSession flowEditSession)
            throws LoomException;

    /**
     * Takes a doc string and then upgrades it to the current doc version.
     * This is done by trying to deserialize the document and then serializing it again with the current doc version.
     *
     * @param flowId Can be either an existing flow id or a path to a flow/doc on the file system
     * @param pathToDoc Path to the current flow/doc as string
     * @param serializedDocToUpgrade A serialized MaestroDocument
     * @param isManagedFlow A boolean indicating whether or not the document is published
     * @param flowEditSession Flow edit session of user who is trying to upgrade document
     * @return A SoftwareVersionParams object containing the upgraded doc,
     * a list of serialized docs with errors from upgrading, and a boolean value indicating whether or not
     * the provided document has changed due to the upgrade
     * @throws LoomException
     */
    SoftwareVersionParams getAndUpgradeSerializedDoc(String flowId, String pathToDoc, String serializedDocToUpgrade, boolean isManagedFlow, FlowEditSession flowEditSession)
            throws LoomException;

    /**
     * Downgrades the provided doc to the target software version and then saves it to the save path.
     */
    SoftwareVersionParams downgradeAndSaveDoc(String flowId, String pathToDoc, MaestroDocument loomDoc, String targetSoftwareVersion, Boolean isManagedFlow, String loomDocSavePath, FlowEditSession flowEditSession)
            throws IOException, LoomException;

    /**
     * Gets the minimum software version required to open the provided document.
     * @param loomDoc The document to look at
     * @return A MaestroSoftwareVersion object with the minimum software version required to open this document
     */
    MaestroSoftwareVersion getMinimumSoftwareVersion(MaestroDocument loomDoc);

    /**
     * Gets any incompatible node IDs and feature names for the given doc and software version.
     * @param loomDoc The document to check compatibility for
     * @param tableauVersion The software version to look at - the actual version, not the doc format version
     * @param featureSetToBeUsed The set of features that are compatible with this version of Tableau
     * @return A Map of node ID's to String with any detected incompatible node IDs to feature names
     * Note that both of these values may be null.
     */
    Map<String, String> getIncompatibleNodeIdAndFeatureNames(MaestroDocument loomDoc, String tableauVersion,
                                                             String featureSetToBeUsed);

    /**
     * Validates provided Maestro doc against a Tableau software version. The doc must be compatible with the target
     * software version to be considered valid.
     *
     * @param loomDoc        The Maestro doc to validate.
     * @param softwareVersion The Tableau software version to validate against.
     *
     * @throws UnsupportedDocumentFeaturesException if the Maestro doc is not compatible with the specified Tableau software version.
     */
    void validateDocCompatibleWithSoftwareVersion(final MaestroDocument loomDoc, final String softwareVersion)
            throws UnsupportedDocumentFeaturesException;

    /**
     * Get DocumentFeature set for compatibility checking
     *
     * @param softwareVersionString        The Tableau software version to check against.
     * @return the set of feature names compatible with the specified software version.
     */
    Set<String> getCompatibleFeatureSet(final String softwareVersionString);
}
