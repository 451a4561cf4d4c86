/*
 * Finds native binaries on disk and builds a map of environment variables for native code.
 * getBinary asks constructBinPaths for candidate directories in a fixed precedence: an override
 * keyed by the binary's name, then a build tree under MINERVA_ROOT or MAESTRO_ROOT, then
 * java.library.path followed by loom.additional.path. It returns the first file that the binary's
 * lookup function finds. A temp database path is created lazily and cached in a static field until
 * reset clears it.
 */
package com.vallalor.loom.nativeapi;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.OsUtils;
import com.vallalor.loom.common.TempFileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoomNativeEnvironment {

  private static Logger logger = LoggerFactory.getLogger(LoomNativeEnvironment.class);

  private static final String MAESTRO_ROOT_ENV = "MAESTRO_ROOT";
  private static final String MINERVA_ROOT_ENV = "MINERVA_ROOT";
  private static final String BUILD_MODE = "LOOM_BUILD";
  private static final String JAVA_HOME = "JAVA_HOME";
  private static final String GRPC_VERBOSITY = "GRPC_VERBOSITY";
  private static final String GRPC_TRACE = "GRPC_TRACE";
  private static final String GRPC_EXPERIMENTAL_DISABLE_FLOW_CONTROL = "GRPC_EXPERIMENTAL_DISABLE_FLOW_CONTROL";
  private static final String DYLD_FALLBACK_LIBRARY_PATH = "DYLD_FALLBACK_LIBRARY_PATH";
  private static final String JAVA_LIBRARY_PATH = "java.library.path";
  private static final String NATIVE_ARTIFACTS_ENLISTMENT_PATH = "LOOM_ARTIFACTS_ENLISTMENT_ROOT";
  private static final String JAVA_TEMP_PATH = "java.io.tmpdir";
  private static final String TMP_PATH = "TMP";
  private static final String TEMP_PATH = "TEMP";

  /**
   * Null until the first getLocalDatabasePath call, and again after reset.
   */
  private static String LOCAL_DATABASE_PATH;

  public static String getLocalDatabasePath() {
    if (LOCAL_DATABASE_PATH == null) {
      try {
        LOCAL_DATABASE_PATH = TempFileProvider.getInstance().getTempFile("Maestro", "db").toString();
      } catch (IOException e) {
        // The field stays null on failure, so a later call tries again.
        throw new RuntimeException(e);
      }
    }
    return LOCAL_DATABASE_PATH;
  }

  /**
   * With an override or a root set there is only one candidate, so a miss there throws without
   * falling back to the library paths.
   */
  public static File getBinary(Binary binary) {

    List<Path> paths = constructBinPaths(binary);

    File binaryFile = null;
    for (Path path : paths) {
      File binPath = path.toFile();
      binaryFile = binary.binFunction.apply(binPath, binary.fileName);
      if (binaryFile != null) {
        break;
      }
    }

    // Reached when nothing matched or the list was empty; in the empty case the joined directory
    // list in the message is an empty string.
    if (binaryFile == null) {
      throw new RuntimeException(String.format("%s was not found and could not be loaded from path. Directory searched: %s",
          binary.fileName,
          String.join(",", paths.stream().map(path -> path.toFile().getPath()).collect(Collectors.toList()))));
    }
    return binaryFile;
  }

  /**
   * Skips nulls, which ImmutableMap.Builder rejects; each key may be added only once, because
   * build() fails on duplicate keys.
   */
  private static void addEnvVar(String key, String value, ImmutableMap.Builder<String, String> map) {
    if (value != null) {
      map.put(key, value);
    }
  }

  /**
   * A null side yields the other side, and both null yields null, which addEnvVar then drops; for
   * example, "/opt/a" and "/usr/bin" give "/opt/a:/usr/bin" on Linux.
   */
  private static String prependPath(String first, String second) {
    if (first == null) {
      return second;
    }
    if (second == null) {
      return first;
    }
    return first + File.pathSeparator + second;
  }

  /**
   * Only variables that have a value are put in the map.
   */
  public static Map<String, String> findRelevantEnvVariables() {

    String maestroRoot = System.getenv(MAESTRO_ROOT_ENV);
    String minervaRoot = System.getenv(MINERVA_ROOT_ENV);
    String buildMode = System.getenv(BUILD_MODE);
    String grpcVebosity = System.getenv(GRPC_VERBOSITY);
    String grpcTrace = System.getenv(GRPC_TRACE);
    String grpcFlowControl = System.getenv(GRPC_EXPERIMENTAL_DISABLE_FLOW_CONTROL);
    String javaTempDir = System.getProperty(JAVA_TEMP_PATH);
    String existingFallbackPath = System.getenv(DYLD_FALLBACK_LIBRARY_PATH);

    // An unset or empty value is replaced by a default list, so the system library folders still
    // follow the bundled ones.
    if (Strings.isNullOrEmpty(existingFallbackPath)) {
      existingFallbackPath = "~/lib:/usr/local/lib:/usr/lib";
    }
    // Extend DYLD_FALLBACK_LIBRARY_PATH with the app's bundled native build folders
    // (Release and Release-arm64), located relative to java.home.
    final String javaHome = System.getProperty("java.home");
    // Covers both two and three parent levels above java.home for each build folder, and puts the
    // existing or default list last so the bundled folders are searched first.
    final String dyldFallbackLibraryPath =
        javaHome + "/../../../Resources/app/tableau-1.3/build/Release/:"
            + javaHome + "/../../Resources/app/tableau-1.3/build/Release/:"
            + javaHome + "/../../../Resources/app/tableau-1.3/build/Release-arm64/:"
            + javaHome + "/../../Resources/app/tableau-1.3/build/Release-arm64/:"
            + existingFallbackPath;
    ImmutableMap.Builder<String, String> envVariables = new ImmutableMap.Builder<>();
    // MINERVA_ROOT takes precedence, as in constructBinPaths, so only one of the two root keys
    // appears in the result.
    if (minervaRoot != null) {
      addEnvVar(MINERVA_ROOT_ENV, minervaRoot, envVariables);
    } else {
      addEnvVar(MAESTRO_ROOT_ENV, maestroRoot, envVariables);
    }
    addEnvVar(BUILD_MODE, buildMode, envVariables);
    // This is the running JVM's java.home property, not the inherited JAVA_HOME variable.
    addEnvVar(JAVA_HOME, javaHome, envVariables);
    addEnvVar(GRPC_EXPERIMENTAL_DISABLE_FLOW_CONTROL, grpcFlowControl, envVariables);
    addEnvVar(GRPC_VERBOSITY, grpcVebosity, envVariables);
    addEnvVar(GRPC_TRACE, grpcTrace, envVariables);

    // Set on every non-Windows OS, Linux included.
    if (!OsUtils.isWindows) {
      addEnvVar(DYLD_FALLBACK_LIBRARY_PATH, dyldFallbackLibraryPath, envVariables);
    }

    // Both names point at the JVM's temp directory.
    addEnvVar(TMP_PATH, javaTempDir, envVariables);
    addEnvVar(TEMP_PATH, javaTempDir, envVariables);

    // Prepend loom.additional.path to the OS search path
    if (System.getProperty("os.name").startsWith("Windows")) {
      // The additional path goes first, so its entries come before the existing ones in search
      // order.
      String existPath = OsUtils.lookupEnvOrProp("Path");
      addEnvVar("Path", prependPath(System.getProperty("loom.additional.path"), existPath), envVariables);

      // for Linux, prepend it to LD_LIBRARY_PATH as well
    } else if (System.getProperty("os.name").startsWith("Linux")) {
      // Any OS other than Windows and Linux, such as macOS, gets neither PATH nor LD_LIBRARY_PATH
      // in the map.
      String existPath = OsUtils.lookupEnvOrProp("PATH");
      String existLdPath = OsUtils.lookupEnvOrProp("LD_LIBRARY_PATH");
      addEnvVar("PATH", prependPath(System.getProperty("loom.additional.path"), existPath), envVariables);
      addEnvVar("LD_LIBRARY_PATH", prependPath(System.getProperty("loom.additional.path"), existLdPath), envVariables);
    }

    return envVariables.build();
  }

  private static List<Path> constructBinPaths(Binary binary) {
    // A value under the binary's own name, such as AQLAPI, ends the search with that single
    // trimmed directory.
    String value = OsUtils.lookupEnvOrProp(binary.name);
    if (value != null) {
      return Collections.singletonList(Paths.get(value.trim()));
    }

    // Check Maestro root env
    String maestroValue = OsUtils.lookupEnvOrProp(MAESTRO_ROOT_ENV);
    String minervaValue = OsUtils.lookupEnvOrProp(MINERVA_ROOT_ENV);

    // MINERVA_ROOT wins when both roots are set.
    String rootEnv = minervaValue == null ? maestroValue : minervaValue;

    if (rootEnv != null) {
      // choose the required path format
      String pathFormat = OsUtils.isOsx ? binary.osxPathFormat : binary.winPathFormat;
      String buildMode = OsUtils.lookupEnvOrProp(BUILD_MODE, "Release").trim();
      // Every non-macOS system, Linux included, uses the Windows format; for example,
      // "tableau-1.3,build,%s-x64" with Release gives the segments tableau-1.3, build,
      // Release-x64.
      String[] defaultPathSuffix = String.format(pathFormat, buildMode).split(",");
      String nativeArtifactsEnlistmentOptionalPath = OsUtils.lookupEnvOrProp(NATIVE_ARTIFACTS_ENLISTMENT_PATH);
      // LOOM_ARTIFACTS_ENLISTMENT_ROOT, if set, replaces the base under the root, but a root value
      // must still be set to reach this branch.
      Path monolithArtifactsDir = nativeArtifactsEnlistmentOptionalPath == null ?
          Paths.get(rootEnv.trim(), "platform-monolith", "build", "monolith") :
          Paths.get(nativeArtifactsEnlistmentOptionalPath);
      // For example, root /r, Release and AQLAPI on Windows give
      // /r/platform-monolith/build/monolith/tableau-1.3/build/Release-x64.
      return Collections.singletonList(Paths.get(monolithArtifactsDir.toString(), defaultPathSuffix));
    }

    // check java.library.path sequentially
    List<Path> paths = new ArrayList<>();
    // Fallback when neither an override nor a root is set: java.library.path entries come first,
    // then loom.additional.path entries, each in listed order.
    String javaLibraryPath = System.getProperty(JAVA_LIBRARY_PATH);
    if (javaLibraryPath != null) {
      for(String rawPath : javaLibraryPath.split(File.pathSeparator)) {
        try {
          // An entry that Paths.get rejects is logged and skipped, so the remaining entries are
          // still searched.
          paths.add(Paths.get(rawPath));
        } catch (Exception e) {
          logger.warn(String.format("constructBinPaths: Exception while loading a java library path: %1s - [%2s]", rawPath, e.getMessage()));
        }
      }
    }

    // check loom.additional.path sequentially
    String additionalPath = System.getProperty("loom.additional.path");
    if (additionalPath != null) {
      for(String rawPath : additionalPath.split(File.pathSeparator)) {
        try {
          paths.add(Paths.get(rawPath));
        } catch (Exception e) {
          logger.warn(String.format("constructBinPaths: Exception while loading an additional path: %1s - [%2s]", rawPath, e.getMessage()));
        }
      }
      
    }

    // May be empty, in which case getBinary throws.
    return paths;
  }

  /**
   * Clears only the cached database path, so the next getLocalDatabasePath call creates a new temp
   * file; binary lookups and environment values are not cached.
   */
  public static void reset() {
    LOCAL_DATABASE_PATH = null;
  }

}
