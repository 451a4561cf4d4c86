/*
 * Converts flow documents between software versions and answers compatibility questions,
 * delegating the version logic to the static MaestroDocumentVersioner. Documents are read from a
 * file through LocalFileService, or from a Base64 payload written to a temp file. Loading upgrades
 * to a requested or current released version, never below the document's own minimum, optionally
 * refreshes input unions, and stamps feature metadata. downgradeAndSaveDoc validates, downgrades
 * and saves, and may reload the saved file through getAndUpgradeDoc. Construction initializes the
 * process-wide FeatureFlags from configuration properties.
 */
package com.vallalor.loom.rest.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.MaestroDocumentVersioner;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.exceptions.frontend.NoFileMatchedException;
import com.vallalor.loom.nodeLoaders.InputNodeRefresher;
import com.vallalor.loom.rest.api.versioning.SoftwareVersionParams;
import com.vallalor.loom.rest.services.IVersioningService;
import com.vallalor.loom.rest.spring.MaestroAppConfigurationProperties;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersioningService implements IVersioningService {
  private final StructuredLogger structuredLogger =
      StructuredLogger.getLogger(VersioningService.class);
  /**
   * Reads documents by path, including the temp files written by getAndUpgradeSerializedDoc.
   */
  private final LocalFileService fileService;
  private final IFeatureFlagService featureFlagService;

  @Autowired
  public VersioningService(
      MaestroAppConfigurationProperties properties,
      IFeatureFlagService featureFlagService,
      LocalFileService fileService) {
    this.fileService = fileService;
    this.featureFlagService = featureFlagService;
    // FeatureFlags is static, so building this bean sets the flags for every other user of that
    // class too.
    setFeatureFlags(properties.getFeatureFlags(), featureFlagService);
  }

  @VisibleForTesting
  public void setFeatureFlags(
      final Map<String, Boolean> featureFlags, IFeatureFlagService featureFlagService) {
    FeatureFlags.initialize(featureFlags, featureFlagService);
  }

  @Override
  public SoftwareVersionParams downgrade(
      final MaestroDocument document, final String downgradeToSoftwareVersion)
      throws MaestroDocumentException {
    // Validation runs before the downgrade, so an incompatible document throws and nothing is
    // converted. forceDowngrade has no such call.
    MaestroDocumentVersioner.validateSoftwareVersionCompatibleToMaestroDocument(
        document, downgradeToSoftwareVersion);
    MaestroDocument downgradedDocument =
        MaestroDocumentVersioner.downgradeMaestroDocumentToSoftwareVersion(
            document, downgradeToSoftwareVersion);
    return new SoftwareVersionParams(downgradedDocument, downgradeToSoftwareVersion);
  }

  @Override
  public SoftwareVersionParams forceDowngrade(
      final MaestroDocument document, final String downgradeToSoftwareVersion)
      throws MaestroDocumentException {
    // Unlike downgrade, no validateSoftwareVersionCompatibleToMaestroDocument call comes before
    // the conversion.
    MaestroDocument downgradedDocument =
        MaestroDocumentVersioner.forceDowngradeMaestroDocumentToSoftwareVersion(
            document, downgradeToSoftwareVersion);
    return new SoftwareVersionParams(downgradedDocument, downgradeToSoftwareVersion);
  }

  @Override
  public SoftwareVersionParams getAndUpgradeDoc(
      final String fileName,
      final String upgradeToSoftwareVersionStr,
      boolean shouldRefreshInputUnions,
      FlowEditSession flowEditSession)
      throws LoomException {
    MaestroDocument originalDocument = fileService.getDoc(fileName);
    // The minimum is read from the original document before upgrading. This string, not the
    // target, is what the result carries back.
    String minimumSoftwareVersionStr =
        MaestroDocumentVersioner.getMinimumSoftwareVersion(originalDocument);
    MaestroSoftwareVersion minimumSoftwareVersion =
        MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(
            minimumSoftwareVersionStr);
    // A null or empty target string means the current released version.
    MaestroSoftwareVersion upgradeToSoftwareVersion =
        (!StringUtils.isEmpty(upgradeToSoftwareVersionStr))
            ? MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(
                upgradeToSoftwareVersionStr)
            : MaestroDocumentVersioner.getCurrentMaestroReleasedVersion();
    // The document is never upgraded below what it already requires. For example, with minimum M
    // and requested T where M compares greater than T, the target becomes M; otherwise T stays.
    if (minimumSoftwareVersion.compareTo(upgradeToSoftwareVersion) > 0) {
      upgradeToSoftwareVersion = minimumSoftwareVersion;
    }
    MaestroDocument upgradedDocument =
        MaestroDocumentVersioner.upgradeMaestroDocumentToSoftwareVersion(
            originalDocument, upgradeToSoftwareVersion);
    if (shouldRefreshInputUnions) {
      try {
        // A NoFileMatchedException is only logged at debug level, so loading continues with the
        // unrefreshed document.
        InputNodeRefresher.refresh(upgradedDocument, fileName, flowEditSession);
      } catch (NoFileMatchedException e) {
        structuredLogger.debug(
            EventType.fromString("no-input-union-files-found"), e.getMessage(), e);
      }
    }
    // Metadata is added after any refresh, so it covers the document as refreshed.
    MaestroDocumentVersioner.addDocumentFeaturesToMaestroDocumentMetadata(upgradedDocument);
    return new SoftwareVersionParams(upgradedDocument, minimumSoftwareVersionStr);
  }

  @Override
  public SoftwareVersionParams getAndUpgradeSerializedDoc(
      String serializedDoc,
      String upgradeToSoftwareVersionStr,
      String fileName,
      boolean shouldRefreshInputUnions,
      FlowEditSession flowEditSession)
      throws LoomException {
    Path outputPath;
    try {
      // The extension comes from the caller's file name and is lower-cased for the temp file
      // suffix. For example, "Flow.TFL" gives ".tfl".
      String extension = FilenameUtils.getExtension(fileName).toLowerCase();

      Base64.Decoder decoder = Base64.getDecoder();
      // The first and last characters are dropped before decoding, so the payload needs at least
      // two characters. Invalid Base64 throws IllegalArgumentException, which the IOException
      // handler below does not catch.
      byte[] docData = decoder.decode(serializedDoc.substring(1, serializedDoc.length() - 1));

      outputPath =
          TempFileProvider.getInstance()
              .getTempFile("uploaded-doc", '.' + extension);

      try (OutputStream outputStream = new FileOutputStream(outputPath.toFile())) {
        outputStream.write(docData);
      }
    } catch (IOException e) {
      // Only I/O failures while getting or writing the temp file become a LoomException here.
      throw new LoomException(
          new ServerStatusInfo(
              new TableauErrorCode(-1467228879),
              TableauErrorSource.Configuration,
              TableauStatusCode.ABORTED),
          "error when writing to temp file");
    }
    // The document is loaded from the temp copy; fileName only supplies the extension.
    MaestroDocument originalDocument = fileService.getDoc(outputPath.toString());
    String minimumSoftwareVersionStr =
        MaestroDocumentVersioner.getMinimumSoftwareVersion(originalDocument);
    MaestroSoftwareVersion minimumSoftwareVersion =
        MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(
            minimumSoftwareVersionStr);
    MaestroSoftwareVersion upgradeToSoftwareVersion =
        (!StringUtils.isEmpty(upgradeToSoftwareVersionStr))
            ? MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(
                upgradeToSoftwareVersionStr)
            : MaestroDocumentVersioner.getCurrentMaestroReleasedVersion();
    if (minimumSoftwareVersion.compareTo(upgradeToSoftwareVersion) > 0) {
      upgradeToSoftwareVersion = minimumSoftwareVersion;
    }
    MaestroDocument upgradedDocument =
        MaestroDocumentVersioner.upgradeMaestroDocumentToSoftwareVersion(
            originalDocument, upgradeToSoftwareVersion);
    String extension = FilenameUtils.getExtension(fileName).toLowerCase();
    // Unlike getAndUpgradeDoc, the refresh here runs only for "tfl" files and uses the temp file's
    // absolute path. A NoFileMatchedException is not caught in this method.
    if (shouldRefreshInputUnions && extension.equals("tfl")) {
      InputNodeRefresher.refresh(
          upgradedDocument, String.valueOf(outputPath.toAbsolutePath()), flowEditSession);
    }
    MaestroDocumentVersioner.addDocumentFeaturesToMaestroDocumentMetadata(upgradedDocument);
    return new SoftwareVersionParams(upgradedDocument, minimumSoftwareVersionStr);
  }

  @Override
  public SoftwareVersionParams downgradeAndSaveDoc(
      final String destinationFileName,
      final String downgradeToSoftwareVersion,
      final MaestroDocument document,
      final String sourceFileName,
      final Boolean shouldSwitchToDestFile,
      final String svgThumbnail,
      FlowEditSession flowEditSession)
      throws IOException, LoomException {
    // The full document.toString() is logged as an attribute before any validation.
    structuredLogger.info(
        EventType.fromString("versioning-service-save-document"),
        StructuredLogAttributeMap.of(
            "maestro-document", document.toString(),
            "software-version", downgradeToSoftwareVersion));
    MaestroDocumentVersioner.validateSoftwareVersionCompatibleToMaestroDocument(
        document, downgradeToSoftwareVersion);
    MaestroDocument downgradedDocument =
        MaestroDocumentVersioner.downgradeMaestroDocumentToSoftwareVersion(
            document, downgradeToSoftwareVersion);
    // Metadata is stamped on the downgraded copy before saving, so the saved file carries it.
    MaestroDocumentVersioner.addDocumentFeaturesToMaestroDocumentMetadata(downgradedDocument);
    MaestroDocumentHandler.save(
        destinationFileName, downgradedDocument, sourceFileName, null, svgThumbnail, true);
    // shouldSwitchToDestFile is unboxed, so null throws NullPointerException. The reload runs only
    // when the destination and source names differ by exact string comparison.
    if (shouldSwitchToDestFile && destinationFileName.compareTo(sourceFileName) != 0) {
      // Reloads the file just saved, upgraded to the current released version without input
      // refresh, yet reports the downgrade target as the version.
      MaestroDocument upgradedDestinationFileMaestroDocument =
          getAndUpgradeDoc(destinationFileName, "", false, flowEditSession).getMaestroDocument();
      return new SoftwareVersionParams(
          upgradedDestinationFileMaestroDocument, downgradeToSoftwareVersion);
    } else {
      // Otherwise the caller's original, un-downgraded document is returned. It is stamped with
      // feature metadata and paired with its own minimum version.
      MaestroDocumentVersioner.addDocumentFeaturesToMaestroDocumentMetadata(document);
      String minimumSoftwareVersion =
          MaestroDocumentVersioner.getMinimumSoftwareVersion(document);
      return new SoftwareVersionParams(document, minimumSoftwareVersion);
    }
  }

  @Override
  public MaestroSoftwareVersion getMinimumSoftwareVersion(final MaestroDocument document) {
    return MaestroDocumentVersioner.getMinimumSoftwareVersionFromDocument(document);
  }

  @Override
  public Map<String, String> getIncompatibleNodeIdAndFeatureNames(
      final MaestroDocument document, final String versionString, final String languageCode) {
    try {
      MaestroSoftwareVersion version =
          MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(versionString);
      return MaestroDocumentVersioner.getNodeIDsToNodeNamesIncompatibleWithSoftwareVersion(
              document, version, languageCode);
    } catch (Exception e) {
      structuredLogger.error(EventType.fromString("incompatible-node-ids"), e.getMessage(), e);
      return new HashMap<String, String>();
    }
  }

  @Override
  public void validateDocCompatibleWithSoftwareVersion(
      final MaestroDocument maestroDocument, final String versionString)
      throws UnsupportedDocumentFeaturesException {
    MaestroSoftwareVersion version =
        MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(versionString);
    // Metadata is refreshed first, so validation sees the document's current features. This
    // changes the passed document even if validation then throws.
    MaestroDocumentVersioner.addDocumentFeaturesToMaestroDocumentMetadata(maestroDocument);
    MaestroDocumentVersioner.validateDocumentFeaturesCompatibleWithSoftwareVersion(
        maestroDocument, version);
  }

  @Override
  public Set<String> getCompatibleFeatureSet(final String softwareVersion) {
    MaestroSoftwareVersion version =
        MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(softwareVersion);
    // Only feature ids are collected. Duplicates collapse, and the order is unspecified.
    Set<String> supportedFeatureNames = new HashSet<>();
    DocumentFeatureManager.getAllDocumentFeaturesSupportedInSoftwareVersion(version)
        .forEach(elem -> supportedFeatureNames.add(elem.getId()));
    return supportedFeatureNames;
  }
}
