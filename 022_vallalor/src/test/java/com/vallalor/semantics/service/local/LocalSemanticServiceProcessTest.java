package com.vallalor.semantics.service.local;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start of the local semantics process as initialize runs it: a free port is picked, and the
 * config the process reads (kepler.yaml of the test resources as template) names that port.
 */
class LocalSemanticServiceProcessTest {

    private static final Path CONFIG = LocalSemanticServiceProcess.TEMP_DIR.resolve(
            Paths.get("src", "git.vendor.example", "semantics", "semantics-service", "configfile", "kepler.yaml"));

    @Test
    void aStartWithoutSslWritesTheChosenPortToTheConfig(@TempDir Path dir) throws Exception {
        Path binary = Files.writeString(dir.resolve("kepler"), "#!/bin/sh\nexit 0\n");
        LocalSemanticServiceProcess process = new LocalSemanticServiceProcess(binary);
        process.findAvailablePort();
        process.startProcess();
        try {
            String config = Files.readString(CONFIG);
            assertTrue(config.contains("server_port: " + process.getLocalServicePort()), config);
        } finally {
            process.shutdownProcess();
        }
    }
}
