package com.elverel.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The service registry file that the node's agent writes: FILE_NAME in the directory named by the
 * system property "service.registry.directory". Its content is the JSON read by
 * JsonServiceRegistry.
 */
public class ServiceRegistryInfoFile {
    public static final String DIRECTORY_PROPERTY = "service.registry.directory";
    public static final String FILE_NAME = "serviceregistry.json";

    private final Path m_path;

    public ServiceRegistryInfoFile() {
        String directory = System.getProperty(DIRECTORY_PROPERTY);
        m_path = directory == null ? null : Path.of(directory, FILE_NAME);
    }

    /** @return the file, or null when the directory property is not set */
    public Path getPath() {
        return m_path;
    }

    /**
     * @return the file's content; "[]" (no instances) when the property is not set or the file
     * does not exist yet
     */
    public String read() {
        if (m_path == null || !Files.exists(m_path)) {
            return "[]";
        }
        try {
            return Files.readString(m_path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read service registry file " + m_path, e);
        }
    }
}
