package com.vallalor.loom.doc;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.doc.exceptions.IncompatibleSoftwareVersionException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroDocumentVersionValidator;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.doc.versioning.operator.FlowDocOperator;
import com.vallalor.loom.doc.versioning.operator.MaestroDocumentOperator;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Versioning of whole flow documents against software versions: which version a document needs,
 * moving it up or down to a software version, and checking that a software version can open it.
 */
public final class MaestroDocumentVersioner {
    private static final FlowDocOperator FLOW_OPERATOR = new FlowDocOperator();

    private MaestroDocumentVersioner() {
    }

    public static MaestroSoftwareVersion getCurrentMaestroReleasedVersion() {
        return MaestroReleasedVersions.getCurrentMaestroReleasedVersion();
    }

    /**
     * @throws IllegalArgumentException for a version string that names no release
     */
    public static MaestroSoftwareVersion getMaestroSoftwareVersionByVersionString(String versionString) {
        return MaestroReleasedVersions.getMaestroSoftwareVersionByVersionString(versionString);
    }

    /**
     * The document features the document uses now: those of its flow, display settings and metadata.
     */
    public static Set<DocumentFeature> getDocumentFeaturesUsedInDocument(MaestroDocument document) {
        Set<DocumentFeature> features = new LinkedHashSet<>(FLOW_OPERATOR.getDocumentFeatures(document.getLoomDoc()));
        features.add(DocumentFeatureManager.getMaestroDocDocumentFeature(DocumentFeatureGroup.DisplaySettings,
                document.getDisplaySettings().getMajorVersion(), document.getDisplaySettings().getMinorVersion()));
        features.add(DocumentFeatureManager.getMaestroDocDocumentFeature(DocumentFeatureGroup.Metadata,
                document.getMetadata().getMajorVersion(), document.getMetadata().getMinorVersion()));
        return features;
    }

    /**
     * Records the features the document uses in its metadata, for readers that only look there.
     */
    public static void addDocumentFeaturesToMaestroDocumentMetadata(MaestroDocument document) {
        document.getMetadata().setDocumentFeaturesUsedInDocument(getDocumentFeaturesUsedInDocument(document));
    }

    /**
     * The oldest software version that can open the document once it is downgraded as far as it
     * goes, as a version string.
     */
    public static String getMinimumSoftwareVersion(MaestroDocument document) {
        return getMinimumSoftwareVersionFromDocument(document).getVersionString();
    }

    public static MaestroSoftwareVersion getMinimumSoftwareVersionFromDocument(MaestroDocument document) {
        return MaestroDocumentOperator.getMinimumSoftwareVersion(document);
    }

    /**
     * The oldest software version that supports every one of the features.
     */
    public static MaestroSoftwareVersion getMinimumSoftwareVersionFromFeatures(Set<DocumentFeature> documentFeatures) {
        MaestroSoftwareVersion minimum = MaestroReleasedVersions.getOrderedMaestroReleasedVersions().get(0);
        for (DocumentFeature feature : documentFeatures) {
            minimum = MaestroSoftwareVersion.getMinimumSoftwareVersion(minimum, feature.getFirstSoftwareVersionSupportedIn());
        }
        return minimum;
    }

    public static MaestroDocument upgradeMaestroDocumentToSoftwareVersion(MaestroDocument document,
                                                                          MaestroSoftwareVersion softwareVersion)
            throws MaestroDocumentException {
        return MaestroDocumentOperator.upgrade(document, supportedIn(softwareVersion));
    }

    public static MaestroDocument downgradeMaestroDocumentToSoftwareVersion(MaestroDocument document,
                                                                            MaestroSoftwareVersion softwareVersion)
            throws MaestroDocumentException {
        return MaestroDocumentOperator.downgrade(document, supportedIn(softwareVersion));
    }

    /**
     * Downgrades what can be downgraded and keeps the rest as it is.
     */
    public static MaestroDocument forceDowngradeMaestroDocumentToSoftwareVersion(MaestroDocument document,
                                                                                 MaestroSoftwareVersion softwareVersion)
            throws MaestroDocumentException {
        return MaestroDocumentOperator.forceDowngrade(document, softwareVersion, supportedIn(softwareVersion));
    }

    /**
     * Checks that the document, downgraded as far as it goes, only uses features the software
     * version supports. The document itself is not changed.
     */
    public static void validateSoftwareVersionCompatibleToMaestroDocument(MaestroDocument document,
                                                                          MaestroSoftwareVersion softwareVersion)
            throws MaestroDocumentException {
        MaestroDocument downgraded = forceDowngradeMaestroDocumentToSoftwareVersion(
                LoomLoader.cloneMaestroDoc(document), softwareVersion);
        MaestroDocumentVersionValidator.validateDocumentFeatures(
                getDocumentFeaturesUsedInDocument(downgraded), supportedIn(softwareVersion), softwareVersion);
    }

    public static void validateSoftwareVersionCompatibleToMaestroDocument(MaestroDocument document,
                                                                          String softwareVersion)
            throws MaestroDocumentException {
        validateSoftwareVersionCompatibleToMaestroDocument(document, knownSoftwareVersion(softwareVersion));
    }

    public static MaestroDocument downgradeMaestroDocumentToSoftwareVersion(MaestroDocument document,
                                                                            String softwareVersion)
            throws MaestroDocumentException {
        return downgradeMaestroDocumentToSoftwareVersion(document, knownSoftwareVersion(softwareVersion));
    }

    public static MaestroDocument forceDowngradeMaestroDocumentToSoftwareVersion(MaestroDocument document,
                                                                                 String softwareVersion)
            throws MaestroDocumentException {
        return forceDowngradeMaestroDocumentToSoftwareVersion(document, knownSoftwareVersion(softwareVersion));
    }

    /**
     * The released version a version string names.
     *
     * @throws IncompatibleSoftwareVersionException for a string that names no released version
     */
    private static MaestroSoftwareVersion knownSoftwareVersion(String softwareVersion)
            throws IncompatibleSoftwareVersionException {
        try {
            return getMaestroSoftwareVersionByVersionString(softwareVersion);
        } catch (IllegalArgumentException e) {
            throw new IncompatibleSoftwareVersionException(
                    new ServerStatusInfo(new TableauErrorCode(230043757), TableauErrorSource.Content,
                            TableauStatusCode.INVALID_ARGUMENT),
                    softwareVersion);
        }
    }

    /**
     * Checks the features recorded in the document's metadata against the software version.
     */
    public static void validateDocumentFeaturesCompatibleWithSoftwareVersion(MaestroDocument document,
                                                                             MaestroSoftwareVersion softwareVersion)
            throws UnsupportedDocumentFeaturesException {
        MaestroDocumentVersionValidator.validateDocumentFeatures(
                document.getMetadata().getDocumentFeaturesUsedInDocument(), supportedIn(softwareVersion), softwareVersion);
    }

    /**
     * The nodes (id to name) that keep a feature the software version does not support even after
     * the document is downgraded as far as it goes. Node names are the user's own, so the language
     * code does not change them.
     */
    public static Map<String, String> getNodeIDsToNodeNamesIncompatibleWithSoftwareVersion(
            MaestroDocument document, MaestroSoftwareVersion softwareVersion, String languageCode)
            throws MaestroDocumentException {
        Set<DocumentFeature> supported = supportedIn(softwareVersion);
        MaestroDocument downgraded = forceDowngradeMaestroDocumentToSoftwareVersion(
                LoomLoader.cloneMaestroDoc(document), softwareVersion);
        Map<String, String> incompatible = new LinkedHashMap<>();
        for (Node node : downgraded.getLoomDoc().getAllNodes().values()) {
            DocumentFeature feature;
            try {
                feature = DocumentFeatureManager.getNodeDocumentFeature(node);
            } catch (IllegalArgumentException notVersioned) {
                continue;
            }
            if (!supported.contains(feature)) {
                incompatible.put(node.getId(), node.getName());
            }
        }
        return incompatible;
    }

    private static Set<DocumentFeature> supportedIn(MaestroSoftwareVersion softwareVersion) {
        return DocumentFeatureManager.getAllDocumentFeaturesSupportedInSoftwareVersion(softwareVersion);
    }
}
