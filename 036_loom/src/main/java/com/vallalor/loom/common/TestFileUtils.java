/*
 * Lets tests find resources laid out by test-class package and place their output files. Output
 * goes to build/testData/<runId>/<dir> under Gradle and to the working directory under Bazel,
 * chosen from an environment variable. Resource paths mirror the class's package with the
 * com/vallalor/loom prefix cut off.
 */
package com.vallalor.loom.common;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestFileUtils {
  /**
   * Created once per class load, so every result directory written in one JVM run sits in the same
   * fresh folder.
   */
  public static final String runId =
      "runId_" + UUID.randomUUID().toString();

  public static final String BASE_PACKAGE = "com/vallalor/loom";

  private static final Path installCsvResources =
      Paths.get("install-csv");

  // where test output is to be placed
  private static final Path testResults =
      Paths.get("build", "testData", runId);

  private static final Logger logger = LoggerFactory.getLogger(TestFileUtils.class);


  public enum BuildSystem {
    Gradle,
    Bazel
  }

  public static BuildSystem getBuildSystem() {
    // Only the presence of this Bazel variable matters; its value is not read.
    if (System.getenv("TEST_UNDECLARED_OUTPUTS_DIR") != null) {
      return BuildSystem.Bazel;
    }
    return BuildSystem.Gradle;
  }

  /**
   * Looks up install-csv/<name> through the class loader. A missing resource fails checkState with
   * IllegalStateException, and URI.getPath decodes escapes, so %20 comes back as a space.
   */
  public static File installCsvResource(final String resourceName) {
    final ClassLoader cl = TestFileUtils.class.getClassLoader();
    final String fileName = installCsvResources.resolve(resourceName).toString();
    final URL result = cl.getResource(fileName);
    try {
      Preconditions.checkState(result != null, "The resource file doesn't exist " + fileName);
      return new File(result.toURI().getPath());
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Under Gradle, resultDir becomes a subfolder of the run folder, created along with any missing
   * parents; under Bazel resultDir is ignored and all callers share the current directory.
   */
  public static File testResultDir(String resultDir) throws IOException {
    if (getBuildSystem() == BuildSystem.Gradle) {
      final File retVal = testResults.resolve(resultDir).toFile();
      // Create the output directory
      FileUtils.forceMkdir(retVal);
      return retVal;
    }

    // Return the current directory
    return Paths.get(".").toFile();
  }

  public static File testResultFile(String resultDir, String fileName) throws IOException {
    return new File(testResultDir(resultDir), fileName);
  }


  public static String resourcePath(String... args) {
    return String.join("/", args);
  }

  public static String resourcePathFromClass(final Class cls) {
    return pathFromClass(cls, "/testData");
  }

  public static String testDataPathFromClass(final Class cls) {
    return pathFromClass(cls, "/testResults");
  }

  /**
   * Example: com.vallalor.loom.foo.BarTest with "/testData" gives "/testData/foo/BarTest", and
   * com.other.X gives "/testData/com/other/X". The leading slash makes getResourceAsStream look
   * from the classpath root.
   */
  private static String pathFromClass(final Class cls, final String base) {
    String baseStr = cls.getCanonicalName().replace('.', '/');
    if (baseStr.startsWith(BASE_PACKAGE)) {
      baseStr = base + baseStr.substring(BASE_PACKAGE.length());
    } else {
      baseStr = base + "/" + baseStr;
    }

    return baseStr;
  }

  /**
   * The leading slash makes lookup start at the classpath root. A missing resource raises
   * IOException rather than returning null, and the caller must close the stream.
   */
  public static InputStream loadTestDataResource(Class testClass, String dataFileName) throws IOException {
    String resourceName = resourcePathFromClass(testClass) + "/" + dataFileName;
    final InputStream is = testClass.getResourceAsStream(resourceName);
    if (is == null) {
      throw new IOException("Could not load resource for " + resourceName);
    }

    return is;
  }

  public static File copyTestDataResourceToResultsDir(final Class testClass, final String dataFileName) throws IOException {
    String resourceName = resourcePathFromClass(testClass) + "/" + dataFileName;
    // The target folder is named with getName, so a nested class gives a name containing '$'.
    return copyResourceToResultsDir(testClass.getName(), dataFileName, resourceName);
  }

  public static InputStream loadTestResultsResource(Class testClass, String dataFileName) throws IOException {
    String resourceName = testDataPathFromClass(testClass) + "/" + dataFileName;
    final InputStream is = testClass.getResourceAsStream(resourceName);
    if (is == null) {
      throw new IOException("Could not load resource for " + resourceName);
    }

    return is;
  }

  public static String testDataResourceToString(Class testClass, String dataFileName) throws IOException {
    final InputStream is = loadTestDataResource(testClass, dataFileName);
    try {
      return IOUtils.toString(is, StandardCharsets.UTF_8);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  /**
   * Any existing file of that name is removed first, with failures only logged. Lookup goes
   * through TestFileUtils.class, so resourceName needs a leading slash or it resolves inside this
   * class's package.
   */
  public static File copyResourceToResultsDir(final String resultDir, final String resultName, final String resourceName) throws IOException {
    File resourceDir = testResultDir(resultDir);
    File resultFile = new File(resourceDir, resultName);

    if (resultFile.exists()) {
      deleteIgnoreError(resultFile);
    }

    final InputStream is = TestFileUtils.class.getResourceAsStream(resourceName);
    if (is == null) {
      throw new IOException("No resource " + resourceName + " was found.");
    }

    try (InputStream in = is; FileOutputStream fos =  new FileOutputStream(resultFile)) {
      IOUtils.copy(in, fos);
    }
    return resultFile;
  }

  /**
   * Deletes all the files in testResultsDir that are not sub-directories.
   */
  public static void deleteAllFilesInResultDir(final String resultDir) throws IOException {
    final File resourceDir = testResultDir(resultDir);
    // listFiles also returns null when the path cannot be listed, which likewise ends the method
    // quietly.
    final File[] files = resourceDir.listFiles();
    if (files == null) {
      // If the directory doesn't exist, there is nothing to delete.
      return;
    }
    for (File file: files) {
      // Subdirectories and everything in them stay in place.
      if (!file.isDirectory()) {
        deleteIgnoreError(file);
      }
    }
  }

  /**
   * forceDelete removes directories recursively as well as files; any exception is logged and
   * swallowed, so cleanup never fails a test.
   */
  private static void deleteIgnoreError(File file) {
    try {
      FileUtils.forceDelete(file);
    } catch (Exception ex) {
      logger.error("Error deleting directory. Ignoring error.", ex);
    }
  }
}
