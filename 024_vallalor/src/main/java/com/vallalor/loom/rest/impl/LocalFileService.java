package com.vallalor.loom.rest.impl;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.common.exceptions.LoomRuntimeException;
import com.vallalor.loom.doc.MaestroDocumentVersioner;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.InvalidRelativePathException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.maestrodocument.IPackager;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.doc.maestrodocument.ReadOptions;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionPackager;
import com.vallalor.loom.rest.services.FileService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Reads and writes flow files on the local disk. Paths must be absolute; a .tflx destination is
 * written packaged (the files its connections use go into the flow file).
 */
@Component
public class LocalFileService implements FileService {
    private static final ServerStatusInfo INVALID_PATH_STATUS =
        new ServerStatusInfo(new TableauErrorCode(-1497302651), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT);
    private static final TableauErrorCode READ_FAILED = new TableauErrorCode(-1497302652);

    @Override
    public MaestroDocument getDoc(String flowPath)
        throws FileNotFoundLoomException, LoomRuntimeException, InvalidRelativePathException {
        return getDoc(flowPath, false);
    }

    /** With ignoreMissingFlow, a flow file that does not exist gives null. */
    @Override
    public MaestroDocument getDoc(String flowPath, boolean ignoreMissingFlow)
        throws FileNotFoundLoomException, LoomRuntimeException, InvalidRelativePathException {
        File file = toAbsoluteFile(flowPath);
        if (ignoreMissingFlow && !file.exists()) {
            return null;
        }
        try {
            return MaestroDocumentHandler.read(file);
        } catch (FileNotFoundLoomException e) {
            throw e;
        } catch (MaestroDocumentException e) {
            throw new LoomRuntimeException(READ_FAILED, e);
        }
    }

    @Override
    public MaestroDocument getAndUpgradeDoc(String flowPath) throws LoomRuntimeException {
        return getAndUpgradeDoc(flowPath, EnumSet.noneOf(ReadOptions.class));
    }

    /** Reads the flow file and upgrades the document to the current released version. */
    @Override
    public MaestroDocument getAndUpgradeDoc(String flowPath, EnumSet<ReadOptions> readOptions) throws LoomRuntimeException {
        try {
            MaestroDocument document = MaestroDocumentHandler.read(toAbsoluteFile(flowPath), readOptions);
            return MaestroDocumentVersioner.upgradeMaestroDocumentToSoftwareVersion(
                document, MaestroDocumentVersioner.getCurrentMaestroReleasedVersion());
        } catch (MaestroDocumentException e) {
            throw new LoomRuntimeException(READ_FAILED, e);
        }
    }

    /**
     * Writes maestroDocument to outputDirectory (the destination flow file), carrying over the
     * packaged files of flowName (the file it was read from). With saveAsCopy the document is read
     * back from the destination, so its file paths then resolve against the new location.
     */
    @Override
    public MaestroDocument saveDoc(String outputDirectory, String flowName, MaestroDocument maestroDocument,
                                   Boolean saveAsCopy, String nuCrictoSavePath) throws MaestroDocumentException, IOException {
        File destination = toAbsoluteFile(outputDirectory);
        List<IPackager> packagers =
            destination.getName().endsWith(".tflx") ? List.of(new ConnectionPackager()) : null;
        MaestroDocumentHandler.save(destination.getPath(), maestroDocument, flowName, packagers, nuCrictoSavePath);
        return Boolean.TRUE.equals(saveAsCopy) ? MaestroDocumentHandler.read(destination) : maestroDocument;
    }

    private static File toAbsoluteFile(String flowPath) throws InvalidRelativePathException {
        if (flowPath == null || !Paths.get(flowPath).isAbsolute()) {
            throw new InvalidRelativePathException(INVALID_PATH_STATUS, String.valueOf(flowPath));
        }
        return new File(flowPath);
    }
}
