/*
 * Persists a flat string-to-string map as JSON in a single file under a given directory. `get`
 * rereads the file on every call, and `put` overwrites it entirely. A missing file reads as an
 * empty map. Read or write failures are logged with only the file name and rethrown as
 * ConfigurationStoreException.
 */
package com.vallalor.loom.extensibility.security;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.extensibility.ConfigurationStoreException;
import com.vallalor.loom.extensibility.ExtensibilityNodeCompiler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileBackedConfigurationStore implements ConfigurationStore {
  private static final Logger LOGGER = LoggerFactory.getLogger(ExtensibilityNodeCompiler.class);
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final Path dir;
  private final Path fileStore;

  /**
   * The file path is resolved once here. The directory itself is not created until the first
   * `put`.
   */
  public FileBackedConfigurationStore(Path dir, String fileName) {
    this.dir = dir;
    this.fileStore =  dir.resolve(fileName);
  }

  @Override
  public Map<String, String> get() {
    Map<String, String> configuration;
    // Checking existence first means a read before any `put` yields an empty map instead of a
    // deserialization failure.
    if (exists()) {
      TypeReference<HashMap<String, String>> typeRef
          = new TypeReference<HashMap<String, String>>() {};

      try {
        configuration = MAPPER.readValue(fileStore.toFile(), typeRef);
      } catch (IOException e) {
        LOGGER.error("Could not deserialize configuration for file "
            + fileStore.getFileName().toString());
        throw new ConfigurationStoreException();
      }
    } else {
      // This branch returns an immutable map, while the branch above returns a HashMap, so callers
      // should not rely on being able to modify the result.
      configuration = ImmutableMap.of();
    }

    return configuration;
  }

  @Override
  public void put(Map<String, String> configuration) {
    try {
      // This makes the first `put` into a fresh directory succeed and does nothing when the
      // directory already exists.
      Files.createDirectories(dir);
      File outputFile = fileStore.toFile();

      // Opening with append set to false truncates the file, so keys from an earlier map do not
      // survive. The try-with-resources block closes the writer even if serialization fails.
      try(FileWriter writer = new FileWriter(outputFile, false)) {
        MAPPER.writeValue(writer, configuration);
      }
    } catch (IOException e) {
      // The configuration may hold credentials, so only the file name is logged
      LOGGER.error("Could not serialize configuration for file "
          + fileStore.getFileName().toString());
      throw new ConfigurationStoreException();
    }
  }

  private boolean exists() {
    return Files.exists(fileStore);
  }
}
