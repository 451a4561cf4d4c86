/*
 * Obtains a storage location and item id for a site's extract, in one of two modes chosen by
 * ConfigSourceUtil.isOnline(). Online, the whole sequence (get access, create an empty file at the
 * injection's working destination, upload, resolve its primary-provider location) runs inside one
 * single-site query. Offline, a folder is injected, an empty Extract.hyper is created in its
 * working destination, the folder is uploaded, and the reported path is Extract.hyper under the
 * injection's final destination. The same online check also picks the storage access type, so both
 * decisions always agree. getExtractSize reads the stored item's size and never throws.
 */
package com.vallalor.loom.runtime.sos;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.helper.ConfigSourceUtil;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.sos.Injection;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class ExtractServiceImpl implements ExtractService {
    private static final Logger logger = LoggerFactory.getLogger(ExtractServiceImpl.class);
    /**
     * Storage access type names: getAccessForSite uses "hyper" in online mode and "extract"
     * otherwise.
     */
    public static final String FLOW_PUBLISH_EXTRACT_SOS_TYPENAME = "extract";
    public static final String FLOW_PUBLISH_HYPER_SOS_TYPENAME = "hyper";

    private final IRegistry registry;
    /**
     * Runs a storage call in the context of one site; offline mode makes two separate site queries
     * (inject, then upload), while online mode wraps every step in one.
     */
    private final ISingleSiteQueryHandler singleSiteQueryHandler;

    /**
     * Returns a mutable map with keys sosExtractItemId and attrExportDbTarget, or an empty map for
     * a blank site LUID, without touching storage.
     */
    @Override
    public Map<String, String> getExtractFileLocation(String siteLuid) throws LoomException {
        if (StringUtils.isBlank(siteLuid)) {
            return new HashMap<>();
        }
        String sosId = "";
        String extractFileLocation = "";
        // The online branch returns the map from uploadExtractOnline directly, so the log line and
        // map building below run only in offline mode.
        if(ConfigSourceUtil.isOnline()) {
            return singleSiteQueryHandler.makeSingleSiteQuery(siteLuid, () -> uploadExtractOnline(siteLuid));
        } else {
            IAccess access = getAccessForSite();
            Injection injection = singleSiteQueryHandler.makeSingleSiteQuery(siteLuid, access::injectFolder);
            sosId = injection.getId();
            // The file must exist before upload. It is created in the working destination, but the
            // returned path points at the same name under the final destination.
            createExtractFile(injection);
            singleSiteQueryHandler.makeSingleSiteQuery(siteLuid, injection::upload);
            extractFileLocation = Paths.get(injection.getLocations().getDest().getAbsolutePath(),"Extract.hyper").toString();
        }
        logger.info("MinervaAsAService: Extract extractFileLocation for Server: {} ",extractFileLocation);

        Map<String, String> sosFileDetails = new HashMap<>();
        sosFileDetails.put("sosExtractItemId", sosId);
        sosFileDetails.put("attrExportDbTarget", extractFileLocation);
        return sosFileDetails;
    }

    /**
     * Used only in online mode, where it runs as the body of a single-site query; the injection is
     * a single file rather than a folder.
     */
    private Map<String, String> uploadExtractOnline(String siteLuid) {
        IAccess access = getAccessForSite();
        Injection injection = access.injectFile();
        File workingDest = injection.getLocations().getWorkingDest();
        try {
            // The working destination is itself the file path, so only its parent directories are
            // created; createFile throws if the file already exists, which surfaces as
            // UncheckedIOException.
            Files.createDirectories(workingDest.toPath().getParent());
            Path destFilePath = injection.getLocations().getWorkingDest().toPath();
            Files.createFile(destFilePath);
        } catch (IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
        injection.upload();
        Map<String, String> sosFileDetails = new HashMap<>();
        logger.info("Extract Location: {} ", access.resolveFileLocationInPrimaryProvider(injection.getId()));
        sosFileDetails.put("sosExtractItemId", injection.getId());
        sosFileDetails.put("attrExportDbTarget", access.resolveFileLocationInPrimaryProvider(injection.getId()));
        return sosFileDetails;
    }

    /**
     * Any failure, including a missing item, is logged and reported as 0, so callers cannot tell
     * an error from an empty item.
     */
    @Override
    public long getExtractSize(String sosExtractItemId, String siteLuid) {
        IAccess access = getAccessForSite();
        long size = 0;
        try {
            size = singleSiteQueryHandler.makeSingleSiteQuery(siteLuid, () -> access.getItemSize(sosExtractItemId));
            logger.info("MinervaAsAService: Extract size: {} sosExtractItemId: {}", size, sosExtractItemId);
        } catch (Exception e) {
            logger.error("MinervaAsAService: Failed to get size from SOS: {} : ", sosExtractItemId, e);
        }

        return size;
    }

    private IAccess getAccessForSite() {
        if(ConfigSourceUtil.isOnline()) {
            return registry.getAccess(FLOW_PUBLISH_HYPER_SOS_TYPENAME);
        }
        return registry.getAccess(FLOW_PUBLISH_EXTRACT_SOS_TYPENAME);
    }

    /**
     * Creates the directory if needed (no-op when present) and an empty Extract.hyper in it. If
     * the file already exists, createFile fails and the RuntimeException stops
     * getExtractFileLocation before upload.
     */
    private void createExtractFile(Injection injection) {
        final String absolutePath = injection.getLocations().getWorkingDest().getAbsolutePath();
        Path extractFileLocation = Paths.get(absolutePath, "Extract.hyper");
        try {
            Files.createDirectories(Paths.get(absolutePath));
            Files.createFile(extractFileLocation);
            logger.info("MinervaAsAService: Successfully created extract file at: {}", extractFileLocation);
        } catch (IOException e) {
            logger.error("MinervaAsAService: Failed to create extract file at location: {}", extractFileLocation, e);
            throw new RuntimeException("Failed to create extract file", e);
        }
    }

    public ExtractServiceImpl(IRegistry registry, ISingleSiteQueryHandler singleSiteQueryHandler) {
        this.registry = registry;
        this.singleSiteQueryHandler = singleSiteQueryHandler;
    }
}
