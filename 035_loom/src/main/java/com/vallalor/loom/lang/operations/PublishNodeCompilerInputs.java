package com.vallalor.loom.lang.operations;

import com.google.common.base.Strings;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.connection.DataEngineConnection;
import com.vallalor.loom.connection.HyperConnection;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.vizportal.DatasourcePublishUtil;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that encapsulates the creation of a new {@link PhysicalModel}, and
 * the corresponding session directory.
 */
class PublishNodeCompilerInputs {
    private PhysicalModel physicalModel;
    private Path extractFilePath;
    private Path tdsPath;
    private ExtractType extractType;

    private static Logger logger = LoggerFactory.getLogger(PublishNodeCompilerInputs.class);

    /**
     * Chooses the extract file extension (.hyper or .tde) and which connection class builds the
     * physical model.
     */
    private enum ExtractType {
        HYPER,
        DATA_ENGINE,
    }

    /* -----------------------------------------------------------------------*\
                            Private Utility Functions
    \*------------------------------------------------------------------------*/

    /**
     * Creates a new {@link PublishNodeCompilerInputs} based on a hyper extract.
     */
    static PublishNodeCompilerInputs fromHyperExtract(String datasourceName, String sessionId)
            throws LoomIOException {
        return new PublishNodeCompilerInputs(datasourceName, ExtractType.HYPER, sessionId);
    }

    /**
     * Creates a new {@link PublishNodeCompilerInputs} based on a data engine
     * extract.
     */
    static PublishNodeCompilerInputs fromDataEngineExtract(String datasourceName, String sessionId)
            throws LoomIOException {
        return new PublishNodeCompilerInputs(datasourceName, ExtractType.DATA_ENGINE, sessionId);
    }

    /**
     * Actual constructor for {@link PublishNodeCompilerInputs}
     * @param datasourceName the name of the datasource that will be published.
     * @param extractType the type of the extract that will be published.
     * @param sessionId the session ID of the datasource
     * @throws LoomIOException when the temporary directories could not be
     *                        constructed.
     */
    private PublishNodeCompilerInputs(String datasourceName, ExtractType extractType, String sessionId)
            throws LoomIOException {
        // The extract type must be set first, because both createExtractPath and
        // createPhysicalModel branch on it.
        this.extractType = extractType;
        // Every construction creates a new directory on disk, and both file paths below are
        // resolved inside it.
        Path tempDir = constructTempDir(sessionId);
        String fileName = DatasourcePublishUtil.getFileNameFromDataSourceName(datasourceName);
        createDatasourcePath(tempDir, fileName);
        createExtractPath(tempDir, fileName);
        // This runs last because it reads both tdsPath and extractFilePath, which the two calls
        // above set.
        createPhysicalModel();
    }

    /**
     * Creates the session directory where the compiled node will be constructed
     * @return A path of the temporary directory created
     */
    private Path constructTempDir(String sessionDirName) throws LoomIOException {
        try {
            Path tempDir = TempFileProvider.getInstance().getTempDir();
            // With a null or empty session ID the directory gets no prefix. Otherwise the ID is
            // only a prefix, and Files.createTempDirectory appends a generated part, so instances
            // sharing a session ID still get separate directories.
            if (Strings.isNullOrEmpty(sessionDirName)) {
                return Files.createTempDirectory(tempDir, null);
            }
            return Files.createTempDirectory(tempDir, sessionDirName);

        } catch (IOException e) {
            // The IOException is only logged. The thrown LoomIOException carries a status and a
            // message key, not the cause.
            logger.error("Failed to create temporary directory for PublishNode: {}", e.toString());
            throw new LoomIOException(new ServerStatusInfo(
                    new TableauErrorCode(1811626282),
                    TableauErrorSource.Configuration, TableauStatusCode.ABORTED),
                    "LoomIOFailedToCreateTempDirForPublishNodeMsg");
        }
    }

    /**
     * Creates the path of the TDS file corresponding to the datasource provided
     * in the constructor.
     * @param tempDatasourceDir the session directory.
     * @param fileName the name of the datasource under consideration.
     */
    private void createDatasourcePath(Path tempDatasourceDir, String fileName) {
        // Only the path is computed here and no file is created. For example, fileName "Sales"
        // gives <tempDir>/Sales.tds.
        tdsPath = tempDatasourceDir.resolve(fileName + ".tds");
        logger.info("The temporary TDS file path for publish is {}.", tdsPath.toAbsolutePath().toString());
    }

    /**
     * Creates the path of the extract file corresponding to the datasource
     * provided in the constructor.
     * @param tempExtractDir the session directory.
     * @param fileName the name of the datasource under consideration.
     */
    private void createExtractPath(Path tempExtractDir, String fileName) {
        // Every type other than HYPER gets the .tde extension.
        if (extractType.equals(ExtractType.HYPER)) {
            extractFilePath = tempExtractDir.resolve(fileName + ".hyper");
        } else {
            extractFilePath = tempExtractDir.resolve(fileName + ".tde");
        }
        logger.info("The temporary extract file path for publish is {}.",
                extractFilePath.toAbsolutePath().toString());
    }

    /**
     * Constructs a {@link PhysicalModel} based on the type of the extract and
     * the path of the TDS and extract files.
     */
    private void createPhysicalModel() {
        // The two connection factories take their paths in opposite order: Hyper takes the TDS
        // path first, while the data engine takes the extract path first.
        if (extractType.equals(ExtractType.HYPER)) {
            physicalModel = HyperConnection.getConnectionForHyper(
                    "Extract",
                    tdsPath.toAbsolutePath().toString(),
                    extractFilePath.toAbsolutePath().toString(),
                    true);
        } else {
            physicalModel = DataEngineConnection.getConnectionForTdeFile(
                    extractFilePath.toAbsolutePath().toString(),
                    tdsPath.toAbsolutePath().toString());
        }
    }

    /* -----------------------------------------------------------------------*\
                                    Getters
    \*------------------------------------------------------------------------*/

    /**
     * @return absolute path string of the extract file
     */
    String getExtractAbsolutePathString() {
        // The absolute path is computed on each call rather than stored.
        return extractFilePath.toAbsolutePath().toString();
    }

    /**
     * @return absolute path string of the TDS file
     */
    String getTdsAbsolutePathString() {
        return tdsPath.toAbsolutePath().toString();
    }

    /**
     * @return {@link PhysicalModel} associated with the current object
     */
    PhysicalModel getPhysicalModel() {
        return physicalModel;
    }

    Path getTdsPath() {
        return tdsPath;
    }

    Path getExtractFilePath() {
        return extractFilePath;
    }

    /* -----------------------------------------------------------------------*\
                                    Equals and Hashcode
    \*------------------------------------------------------------------------*/

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // All four fields take part here, and hashCode uses the same four, so equal instances hash
        // alike.
        if (object instanceof PublishNodeCompilerInputs) {
            PublishNodeCompilerInputs physicalModel = (PublishNodeCompilerInputs)object;
            return Objects.equals(this.physicalModel, physicalModel.physicalModel)
                    && Objects.equals(this.extractFilePath, physicalModel.extractFilePath)
                    && Objects.equals(this.tdsPath, physicalModel.tdsPath)
                    && Objects.equals(this.extractType, physicalModel.extractType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(physicalModel, extractFilePath, tdsPath, extractType);
    }
}
