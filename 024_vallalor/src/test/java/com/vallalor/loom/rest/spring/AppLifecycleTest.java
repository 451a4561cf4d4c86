package com.vallalor.loom.rest.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The version info the desktop app's start reads from its build version file. */
class AppLifecycleTest {

    @Test
    void aBuildVersionFileWithoutTheVersionKeepsThePlaceholders(@TempDir Path dir) throws Exception {
        AppLifecycle lifecycle = new AppLifecycle();
        lifecycle.telemetryEnvironmentName = "desktop";
        lifecycle.telemetryBuildVersionLocation =
                Files.writeString(dir.resolve("buildVersion.properties"), "other.key=1\n").toString();
        StringBuilder buildVersion = new StringBuilder("No build version found.");
        StringBuilder externalVersion = new StringBuilder("No external version found.");

        lifecycle.determineVersionInfo(buildVersion, externalVersion);

        assertEquals("No build version found.", buildVersion.toString());
        assertEquals("No external version found.", externalVersion.toString());
    }
}
