package com.vallalor.loom.doc.versioning;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A utility for validating Maestro Document features against the current Software Version
 *
 * An UnsupportedDocumentFeaturesException is created for the unsupported features to let
 * the user know what features in flow are not supported yet
 */
public class MaestroDocumentVersionValidator {

    /**
     * The set of features the document uses. Validation passes when every one is known to, or
     * backported to, the running version.
     */
    public static void validateDocumentFeaturesAgainstCurrentSoftwareVersion(Set<DocumentFeature> documentFeaturesUsedInDocument) throws UnsupportedDocumentFeaturesException {

        // With the future flag on, every feature up to MAESTRO_FUTURE counts as known, not just
        // those up to the current release.
        MaestroSoftwareVersion softwareVersion = FeatureFlags.isFutureFeatureFlagEnabled() ?
                MaestroReleasedVersions.MAESTRO_FUTURE :
                MaestroReleasedVersions.getCurrentMaestroReleasedVersion();

        Set<DocumentFeature> documentsFeaturesKnownToSoftwareVersion =
                DocumentFeatureManager.getAllDocumentFeaturesSupportedInSoftwareVersion(softwareVersion);

        validateDocumentFeatures(
                documentFeaturesUsedInDocument,
                documentsFeaturesKnownToSoftwareVersion,
                softwareVersion);
    }

    /**
     * Check if the set of document features in a document are compatible with a set of document features.
     * @param documentFeaturesUsedInDocument is the set of document features known in the document.
     * @param documentsFeaturesKnownToSoftwareVersion is the set of document features known to the software version
     * @param softwareVersion is the software version the document features are checked against.
     * @throws UnsupportedDocumentFeaturesException if there are document features that are not compatible with the software version.
     */
    public static void validateDocumentFeatures(
            Set<DocumentFeature> documentFeaturesUsedInDocument,
            Set<DocumentFeature> documentsFeaturesKnownToSoftwareVersion,
            MaestroSoftwareVersion softwareVersion) throws UnsupportedDocumentFeaturesException {

        // Collects every incompatible feature first, so a single exception reports them all.
        List<DocumentFeature> incompatibleDocumentFeatures = getIncompatibleDocumentFeatures(
                documentFeaturesUsedInDocument,
                documentsFeaturesKnownToSoftwareVersion,
                softwareVersion
        );

        // An empty document feature set always passes.
        if (!incompatibleDocumentFeatures.isEmpty()) {
            throw new UnsupportedDocumentFeaturesException(
                    new ServerStatusInfo(
                            new TableauErrorCode(230043756),
                            TableauErrorSource.Content,
                            TableauStatusCode.UNIMPLEMENTED),
                    incompatibleDocumentFeatures);
        }
    }

    /**
     * Check list of document features to see if they match against document features not supported by the current software version
     * @param sourceDocumentFeatures are the document features in the source document
     * @param targetDocumentsFeatures is the list of document features used in software version.
     * @param softwareVersion is the software version the document features are checked against.
     * @return the source DocumentFeatures that are not found in targetDocumentsFeatures and have no minimum compatible
     * software version at or below the given software version
     */
    public static List<DocumentFeature> getIncompatibleDocumentFeatures(
            Set<DocumentFeature> sourceDocumentFeatures,
            Set<DocumentFeature> targetDocumentsFeatures,
            MaestroSoftwareVersion softwareVersion) {

        // Features that match a known one are dropped here. Only the rest are checked for a
        // backport.
        List<DocumentFeature> notFoundDocumentFeatures = getNotFoundDocumentFeatures(sourceDocumentFeatures, targetDocumentsFeatures);

        List<DocumentFeature> incompatibleDocumentFeatures = new ArrayList<>();

        for (DocumentFeature docFeature : notFoundDocumentFeatures) {

            // A missing feature is still accepted when it was backported at or below the running
            // version. For example, minimum 2.1 against running 2.2 passes, while minimum 2.3
            // fails. No minimum at all always fails.
            if ( docFeature.getMinimumCompatibleSoftwareVersion() == null
                    || docFeature.getMinimumCompatibleSoftwareVersion().compareTo(softwareVersion) > 0 ) {

                incompatibleDocumentFeatures.add(docFeature);
            }
        }

        return incompatibleDocumentFeatures;
    }

    private static List<DocumentFeature> getNotFoundDocumentFeatures(
            Set<DocumentFeature> sourceDocumentFeatures,
            Set<DocumentFeature> targetDocumentsFeatures) {

        List<DocumentFeature> notFoundDocumentFeatures = new ArrayList<>();

        // if all the source document features are found in the targetDocumentFeatures, then we are good, doc source document is compatible with target document features
        if (!targetDocumentsFeatures.containsAll(sourceDocumentFeatures)) {

            for (DocumentFeature docFtInDoc : sourceDocumentFeatures) {

                // The fallback matches on id and first version only and ignores featureName, so a
                // feature whose name differs still counts as found. Each source feature scans the
                // whole target set.
                DocumentFeature foundFt = targetDocumentsFeatures.stream().filter(docFt -> docFt.getId().equals(docFtInDoc.getId())
                                && docFt.getFirstSoftwareVersionSupportedIn().compareTo(docFtInDoc.getFirstSoftwareVersionSupportedIn()) == 0)
                        .findFirst().orElse(null);

                // if source document feature is not found in the target features, then the source document features is NOT compatible with the target features
                if (foundFt == null) {
                    notFoundDocumentFeatures.add(docFtInDoc);
                }
            }
        }

        return notFoundDocumentFeatures;
    }

}
