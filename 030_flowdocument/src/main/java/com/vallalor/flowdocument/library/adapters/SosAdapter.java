/*
 * Moves flow files and their resources between local files and SOS storage, and looks up an
 * IAccess from the injected registry by a type name on every call. Reads copy a stored item to a
 * local File that is marked for deletion when the JVM exits. Writes return the storage id that
 * putFile, putFolder or putVirtualFolder produces. saveDataFolder and saveTflResource first stage
 * content under TempFileProvider, then upload it, and always remove the staging copy in a finally
 * block, whether or not the upload succeeded.
 */
package com.vallalor.flowdocument.library.adapters;

import com.google.common.base.Strings;
import com.vallalor.flowdocument.library.service.FlowDocumentService;
import com.vallalor.flowdocument.library.service.IFlowDocumentExceptionThrowingFunction;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.maestrodocument.FileUtils;
import com.vallalor.loom.doc.maestrodocument.IPackager;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionPackager;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class SosAdapter {

    /**
     * The logger is created for FlowDocumentService, so this class logs under that category rather
     * than its own.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDocumentService.class);

    /**
     * Registry keys for flow files ("flow") and for their extracted data folders ("flow_data");
     * the upper-cased form of the second also names the staging directory and appears in log
     * messages.
     */
    private static final String FLOW_SOS_TYPE_NAME = "flow";
    private static final String FLOW_DATA_SOS_TYPE_NAME = "flow_data";

    private final IRegistry m_registry;

    @Autowired
    public SosAdapter(IRegistry registry) {
        m_registry = registry;
    }

    public File getFileFromSOS(String dataId, String sosType) {
        // A null or empty id or type returns null without contacting the registry, so callers must
        // handle a null File.
        if (Strings.isNullOrEmpty(dataId) || Strings.isNullOrEmpty(sosType)) {
            return null;
        }
        LOGGER.trace("Requesting a file from SOS");
        IAccess access = m_registry.getAccess(sosType);
        File file = access.copyFile(dataId);
        // The copy is deleted only when the JVM terminates normally, not when the caller is done
        // with it.
        file.deleteOnExit();
        return file;
    }

    public File getVirtualFolderFromSOS(int siteId, String dataId, String sosType) {
        if (Strings.isNullOrEmpty(dataId) || Strings.isNullOrEmpty(sosType)) {
            return null;
        }
        LOGGER.trace("Requesting virtual folder from SOS");
        IAccess access = m_registry.getAccess(sosType);
        File virtualFolderCopy = access.copyVirtualFolder(siteId, dataId);
        virtualFolderCopy.deleteOnExit();
        return virtualFolderCopy;
    }

    /**
     * Unlike getFileFromSOS, the dataId is not checked here and goes straight to the "flow"
     * access.
     */
    public File getFlowFileFromSOS(String dataId) {
        LOGGER.trace("Requesting flow file from SOS");
        IAccess access = m_registry.getAccess(FLOW_SOS_TYPE_NAME);
        File flowFile = access.copyFile(dataId);
        flowFile.deleteOnExit();
        return flowFile;
    }

    public String saveDataFolder(String flowFileAbspath, String tempFilePrefix, LoomDoc doc) {
        File tempDataDir = null;
        String resourceSosId;
        try {
            // The staging directory name is the prefix followed by "FLOW_DATA"; for example, the
            // prefix "job_" gives "job_FLOW_DATA".
            tempDataDir = TempFileProvider.getInstance().getSubDir(tempFilePrefix + FLOW_DATA_SOS_TYPE_NAME.toUpperCase()).toFile();
            IPackager dataConnectionsPackager = new ConnectionPackager();
            // Extracts only the entries under the ConnectionPackager directory of the flow zip
            // into the staging directory, and the whole directory is then uploaded as one folder.
            FileUtils.unpackPackagedFiles(new ZipFile(flowFileAbspath), dataConnectionsPackager.getDirectory(),
                    tempDataDir.getAbsolutePath(), LOGGER, doc);
            IAccess access = m_registry.getAccess(FLOW_DATA_SOS_TYPE_NAME);
            resourceSosId = access.putFolder(tempDataDir);
        } catch (IOException | LoomIOException io) {
            LOGGER.error("Exception writing temp folder for {}: {}", FLOW_DATA_SOS_TYPE_NAME.toUpperCase(), io.getMessage());
            // Checked I/O failures are wrapped in a RuntimeException, so the method declares no
            // checked exceptions.
            throw new RuntimeException(io);
        } catch (RuntimeException e) {
            // Runtime failures caused by a MaestroDocumentException have their errorMessage
            // logged, and every runtime exception is rethrown unchanged.
            if (e.getCause() instanceof MaestroDocumentException) {
                LOGGER.error("Exception reading {}: {}", FLOW_DATA_SOS_TYPE_NAME.toUpperCase(),
                        ((MaestroDocumentException) e.getCause()).errorMessage);
            }
            throw e;
        } finally {
            // deleteQuietly reports failure by returning false, so a directory left behind
            // produces only a warning and never an exception.
            if (tempDataDir != null && !org.apache.commons.io.FileUtils.deleteQuietly(tempDataDir)) {
                LOGGER.warn("{} was not deleted", tempDataDir);
            }
        }
        return resourceSosId;
    }

    /**
     * The temp file is created before retrieveFunction runs on the flow path. A null byte array
     * means no resource, so nothing is uploaded and null is returned.
     */
    public String saveTflResource(String flowFileAbspath, String tempFilePrefix, String sosTypeName, IFlowDocumentExceptionThrowingFunction<String, byte[]> retrieveFunction) {
        String resourceSosId = null;
        File tempFile = null;
        try {
            tempFile = TempFileProvider.getInstance().getTempFile(tempFilePrefix, ".tmp").toFile();
            byte[] resourceBytes = retrieveFunction.apply(flowFileAbspath);
            if (resourceBytes != null) {
                org.apache.commons.io.FileUtils.writeByteArrayToFile(tempFile, resourceBytes);
                resourceSosId = saveFile(sosTypeName, tempFile);
            } else {
                LOGGER.info("No {} found", sosTypeName);
            }
        } catch (IOException io) {
            LOGGER.error("Exception writing temp file for {}: {}", sosTypeName, io.getMessage());
        } finally {
            if (tempFile != null && !org.apache.commons.io.FileUtils.deleteQuietly(tempFile)) {
                LOGGER.warn("{} was not deleted", tempFile);
            }
        }
        return resourceSosId;
    }

    /**
     * Uploads the file under the given type and returns the id that the access assigns.
     */
    public String saveFile(String sosTypeName, File file) {
        IAccess access = m_registry.getAccess(sosTypeName);
        return access.putFile(file);
    }

    public String saveVirtualFolder(String sosTypeName, int siteId, File directory) {
        IAccess access = m_registry.getAccess(sosTypeName);
        return access.putVirtualFolder(siteId, directory);
    }
}
