/*
 * Reads and writes one JSON file through a Jackson ObjectMapper. Both methods synchronize on the
 * instance, so a load and a save through the same instance never interleave. The public
 * constructor places the file under the repository location; the package-private one accepts any
 * path.
 */
package com.vallalor.loom.rest.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.MaestroRepository;
import com.vallalor.loom.rest.api.mruFlows.MruFlowsMetadata;
import com.vallalor.loom.rest.services.MruFlowService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the desktop's most recently used flows in a JSON file in the Prep repository.
 */
public class LocalMruFlowService implements MruFlowService {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalMruFlowService.class);
    /**
     * Joined onto the repository location by the no-argument constructor.
     */
    static final String MRU_FILE_NAME = "mruFlows.json";

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Path mruFile;

    public LocalMruFlowService() {
        this(Paths.get(MaestroRepository.getLocation(), MRU_FILE_NAME));
    }

    LocalMruFlowService(Path mruFile) {
        this.mruFile = mruFile;
    }

    /** An absent or unreadable file gives the empty list. */
    @Override
    public synchronized MruFlowsMetadata getMruDocsMetadata() {
        // A missing path and a directory both count as absent.
        if (!Files.isRegularFile(mruFile)) {
            return new MruFlowsMetadata();
        }
        try {
            return objectMapper.readValue(mruFile.toFile(), MruFlowsMetadata.class);
        } catch (IOException e) {
            LOGGER.warn("Failed to read the MRU flows from {}", mruFile, e);
            // A parse failure is logged and not thrown, so a corrupt file reads as the empty list
            // until the next save overwrites it.
            return new MruFlowsMetadata();
        }
    }

    @Override
    public synchronized void saveMruDocsMetadata(@Nonnull MruFlowsMetadata mruFlowsMetadata) {
        try {
            // toAbsolutePath guarantees a parent even for a bare relative file name;
            // createDirectories does nothing when the directory already exists.
            Files.createDirectories(mruFile.toAbsolutePath().getParent());
            objectMapper.writeValue(mruFile.toFile(), mruFlowsMetadata);
        } catch (IOException e) {
            // Unlike reads, write failures reach the caller, as an unchecked exception.
            throw new UncheckedIOException(e);
        }
    }
}
