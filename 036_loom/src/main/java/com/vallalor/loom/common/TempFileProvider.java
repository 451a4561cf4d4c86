package com.vallalor.loom.common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates temp files
 */
@SuppressWarnings("WeakerAccess")
public class TempFileProvider {
  private static TempFileProvider INSTANCE = null;
  private static TempFileProvider LOCAL_INSTANCE = null;

  private Path tempDir;
  private Logger logger;

  /**
   * Get the system wide temp file provider
   * 
   * @return the TempFileProvider instance, falling back to the local instance if none was set
   */
  public static TempFileProvider getInstance() {
    // Until setInstance is called, the shared instance is the local one, created on first use.
    if (INSTANCE == null) {
      INSTANCE = getLocalInstance();
    }

    return INSTANCE;
  }

  public static TempFileProvider getLocalInstance() {
    if (LOCAL_INSTANCE == null) {
      try {
        // A failure to create the directory is rethrown unchecked.
        LOCAL_INSTANCE = new TempFileProvider(Files.createTempDirectory("loom"));
      } catch (IOException ioe) {
        throw new RuntimeException(ioe);
      }
    }

    return LOCAL_INSTANCE;
  }

  /**
   * Passing null makes the next getInstance fall back to the local instance.
   */
  public static void setInstance(TempFileProvider tempFileProvider) {
    INSTANCE = tempFileProvider;
  }

  public TempFileProvider(Path tempDir) {
    this.tempDir = tempDir;
    this.logger = LoggerFactory.getLogger(TempFileProvider.class);
  }

  public Path getTempDir() {
    return this.tempDir;
  }

  /**
   * Helper to keep temp file location consistent in the various possible configurations.
   * 
   * @return a new temp file
   */
  public Path getTempFile(String prefix, String suffix) throws IOException {
    // tempDir is recreated if missing, for example after shutdown deleted it.
    if (!this.tempDir.toFile().exists()) {
      Files.createDirectories(this.tempDir);
    }
    return Files.createTempFile(this.tempDir, prefix, suffix);
  }

  /**
   * Helper to keep temp file location consistent in the various possible configurations.
   * 
   * @param subDirName The subdirectory in which the temp file will be created.
   * @return a new temp file in the given subdirectory
   * @throws IOException
   */
  public Path getTempFile(String subDirName, String prefix, String suffix) throws IOException {
    // subDirName is resolved under tempDir. Missing parents are created as well, and a uniquely
    // named file is created in it.
    final Path subDirPath = Paths.get(this.tempDir.toString(), subDirName);
    if (!subDirPath.toFile().exists()) {
      Files.createDirectories(subDirPath);
    }
    return Files.createTempFile(subDirPath, prefix, suffix);
  }

  /**
   * Helper to keep temp file location consistent in the various possible configurations.
   * 
   * @param subDirName The subdirectory in which the temp file will be created.
   * @return the path to the new sub directory
   * @throws IOException
   */
  public Path getSubDir(String subDirName) throws IOException {
    final Path subDirPath = Paths.get(this.tempDir.toString(), subDirName);
    // This also succeeds when the directory already exists.
    return Files.createDirectories(subDirPath);
  }

  /**
   * Helper to keep temp file location consistent in the various possible configurations.
   * 
   * @param subDirName the sub directory to delete.
   */
  public void removeSubDir(String subDirName) throws IOException {
    // Deletes the subdirectory and everything under it.
    FileUtils.deleteDirectory(Paths.get(this.tempDir.toString(), subDirName).toFile());
  }

  /**
   * Deinitialize the temp file provider, removing tempDir.
   */
  public void shutdown() {
    this.logger.info("Removing temp directory {}", this.tempDir.toString());
    try {
      FileUtils.deleteDirectory(this.tempDir.toFile());
    } catch (IOException e) {
      this.logger.error("Failed to delete temp directory {}: {}", this.tempDir.toString(), e.toString());
    }
  }
  
  /**
   * Lets IO-throwing lambdas run where checked exceptions are not allowed. An IOException is
   * rethrown as UncheckedIOException, with the original as its cause.
   */
  public static <T> T wrapIOException(ISupplierWithIOException<T> func) {
    try {
      return func.get();
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
  
  public static Path createTempDirectory(String prefix) {
    return TempFileProvider.wrapIOException(() -> Files.createTempDirectory(prefix));
  }

  /**
   * Creates a temp directory.
   *
   * @return The temp directory.
   */
  public static File createTempDir() {
    // Created in the system temp location, not under tempDir, so shutdown does not remove it.
    Path temporaryDirectory = TempFileProvider.createTempDirectory("");
    return temporaryDirectory.toFile();
  }

  public interface ISupplierWithIOException<T> { T get() throws IOException; }
  
  public interface IRunnableWithIOException { void run() throws IOException; }
}
