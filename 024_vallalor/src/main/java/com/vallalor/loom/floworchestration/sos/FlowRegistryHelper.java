package com.vallalor.loom.floworchestration.sos;

import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.sos.LocalRegistry;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.doc.maestrodocument.ReadOptions;
import com.vallalor.loom.rest.services.ConnectionService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumSet;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reads flows from the object registry and keeps the drafts' virtual folders (a folder of packaged
 * files per site) there. The registry is the object store's bean when the SOS beans are
 * registered, else a store under {@code sos.local.root} on this machine.
 */
public class FlowRegistryHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowRegistryHelper.class);

    static final String FLOW_SOS_TYPE_NAME = "flow";
    static final String PACKAGED_FILES_SOS_TYPE_NAME = "flow_draft_packaged_files";

    private IRegistry registry;

    public FlowRegistryHelper() {
        this(new LocalRegistry(System.getProperty("sos.local.root",
            System.getProperty("java.io.tmpdir") + File.separator + "sos")));
    }

    public FlowRegistryHelper(IRegistry registry) {
        this.registry = registry;
    }

    @Autowired(required = false)
    public void setRegistry(IRegistry registry) {
        this.registry = registry;
    }

    /** Copies the flow file stored under flowId out of the registry and reads it. */
    public MaestroDocument retrieveMaestroDocFromRegistry(String siteLuid, String flowId,
                                                         EnumSet<ReadOptions> readOptions) throws Exception {
        File flowFile = registry.getAccess(FLOW_SOS_TYPE_NAME).copyFile(flowId);
        try {
            LOGGER.debug("Read flow {} of site {} from the registry", flowId, siteLuid);
            return MaestroDocumentHandler.read(flowFile, readOptions);
        } finally {
            FileUtils.deleteQuietly(flowFile.getParentFile());
        }
    }

    /** Stores a new empty virtual folder for the site and returns its data id. */
    public String initializeVirtualFolder(int siteId, String siteLuid) {
        File empty = null;
        try {
            empty = Files.createTempDirectory("vfolder").toFile();
            return packagedFiles().putVirtualFolder(siteId, empty);
        } catch (IOException e) {
            throw new IllegalStateException("Can't create a virtual folder for site " + siteLuid, e);
        } finally {
            FileUtils.deleteQuietly(empty);
        }
    }

    /** A local copy of the site's virtual folder stored under dataId. */
    public File getVirtualFolder(int siteId, String siteLuid, String dataId) {
        return packagedFiles().copyVirtualFolder(siteId, dataId);
    }

    /**
     * Closes the connections of the current flow edit session, so the files they hold under
     * resourceLocation are released before it is deleted. Failures are logged only.
     */
    public void tryCloseConnections(File resourceLocation, ConnectionService connectionService,
                                    PrepAppContext appContext) {
        try {
            FlowEditSession session = appContext.getFlowEditSession();
            if (session != null) {
                connectionService.removeAllConnections(session);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to close the connections using {}", resourceLocation, e);
        }
    }

    private IAccess packagedFiles() {
        return registry.getAccess(PACKAGED_FILES_SOS_TYPE_NAME);
    }
}
