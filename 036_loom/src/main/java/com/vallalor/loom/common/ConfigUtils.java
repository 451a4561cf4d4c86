package com.vallalor.loom.common;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigUtils {
  private static final AtomicReference<IConfig> appConfig = new AtomicReference<>();
  private static final Logger logger = LoggerFactory.getLogger(ConfigUtils.class);

  public static boolean isInputFileLocationAllowed(String absoluteFilePath) {
    return isInputFileLocationAllowed(absoluteFilePath, Collections.emptyList());
  }

  public static boolean isInputFileLocationAllowed(
      String absoluteFilePath, List<String> runtimeDefinedAllowedLocalDirs) {
    return isFileLocationAllowed(
        absoluteFilePath,
        getAppConfig().getInputNodeAllowedPaths(),
        getInputTempDir(),
        runtimeDefinedAllowedLocalDirs,
        getAppConfig().getTableauServerDenyList(),
        getAppConfig().getInputNodeAllowLocalPath(),
        getAppConfig().getUNCMountpointsList());
  }

  public static boolean isOutputFileLocationAllowed(String absoluteFilePath) {
    return isOutputFileLocationAllowed(absoluteFilePath, Collections.emptyList());
  }

  public static boolean isOutputFileLocationAllowed(
      String absoluteFilePath, List<String> runtimeDefinedAllowedLocalDirs) {
    return isFileLocationAllowed(
        absoluteFilePath,
        getAppConfig().getOutputNodeAllowedPaths(),
        Collections.emptyList(),
        runtimeDefinedAllowedLocalDirs,
        getAppConfig().getTableauServerDenyList(),
        getAppConfig().getOutputNodeAllowLocalPath(),
        getAppConfig().getUNCMountpointsList());
  }

  /**
   * translates an absolute UNC file path to its mountpoint if running on Linux
   *
   * @param absoluteFilePath
   * @return the translated path, or {@code absoluteFilePath} if no translation applies
   */
  public static String translateIfLinuxAndUNCPath(String absoluteFilePath) {
    Preconditions.checkNotNull(absoluteFilePath, "absoluteFilePath can't be null");

    if (SystemUtils.IS_OS_UNIX && isUNC(absoluteFilePath)) {
      List<String> deniedList = getAppConfig().getTableauServerDenyList();
      boolean isInDenyList = deniedList.stream().anyMatch(str -> isSubPathOf(absoluteFilePath, str));
      if (!isInDenyList) {
        List<String> uncMountpoints = getAppConfig().getUNCMountpointsList();
        Map<String, String> uncMountpointsMap = getUNCMountpointsMap(uncMountpoints);

        // iterate over 'uncMountpointsMap' and check if the 'absoluteFilePath' is a subpath
        // of any one of the UNC paths in 'uncMountpointsMap'.
        String mappedUNCPath = "";
        String uncMountpoint = "";
        for (Map.Entry<String, String> e : uncMountpointsMap.entrySet()) {
          mappedUNCPath = e.getKey();
          if (isSubPathOf(absoluteFilePath, mappedUNCPath)) {
            uncMountpoint = uncMountpointsMap.get(mappedUNCPath);
            break;
          }
        }

        return !Strings.isNullOrEmpty(uncMountpoint)
            ? replaceSubPath(absoluteFilePath, mappedUNCPath, uncMountpoint)
            : absoluteFilePath;
      }
    }

    return absoluteFilePath;
  }

  /**
   * Determines if a file location ({@code absoluteFilePath}) is available to be accessed
   *
   * @param absoluteFilePath the path to check
   * @param allowedPaths - an input or output node configuration of the paths which are allowed to
   *     be accessed.
   * @param allowedTempDirs allowed temporary paths. These are allowed regardless of the deny list
   *     and the local path flag.
   * @param alwaysAllowedLocalDirs other local paths added by the caller which are allowed
   *     regardless of the deny list and the local path flag.
   * @param tableauServerDenyList - List of directories in Tableau server that cannot be accessed by the app.
   * @param allowLocalPath - A flag that controls whether to allow using local (non-UNC) paths from {@code allowedPaths}
   * @param uncMountpoints - UNC Mountpoints
   *
   * @return true if the location is allowed; false otherwise or if the path can't be canonicalized
   */
  static boolean isFileLocationAllowed(
      String absoluteFilePath,
      List<String> allowedPaths,
      List<String> allowedTempDirs,
      List<String> alwaysAllowedLocalDirs,
      List<String> tableauServerDenyList,
      boolean allowLocalPath,
      List<String> uncMountpoints) {
    Preconditions.checkNotNull(absoluteFilePath, "absoluteFilePath can't be null");
    Preconditions.checkNotNull(allowedPaths, "allowedPaths can't be null");
    Preconditions.checkNotNull(allowedTempDirs, "allowedTempDirs can't be null");
    Preconditions.checkNotNull(uncMountpoints, "uncMountpoints can't be null");

    boolean isAllowed = false;
    try {
      // canonicalize the passed path before the test
      // in order to prevent directory traversal attacks
      // and get exact path representation
      String canonicalPath = getCanonicalPath(absoluteFilePath);

      boolean isInDenyList = tableauServerDenyList.stream()
              .anyMatch((str) -> isSubPathOf(canonicalPath, str));
      boolean tempDirAllowed =
          isPathAllowed(
              true, allowedTempDirs, tableauServerDenyList, canonicalPath, Collections.emptyList());

      boolean isAlwaysAllowedLocalPath =
          isPathAllowed(
              true,
              alwaysAllowedLocalDirs,
              tableauServerDenyList,
              canonicalPath,
              Collections.emptyList());

      isAllowed =
          tempDirAllowed
              || isAlwaysAllowedLocalPath
              || (!isInDenyList
              && isPathAllowed(allowLocalPath, allowedPaths, tableauServerDenyList, canonicalPath, uncMountpoints));
    } catch (IOException e) {
      logger.debug("disallowing {} due to canonicalization failure: {}", absoluteFilePath, e.toString());
    }

    return isAllowed;
  }

  /**
   * The <code>parseConfigStringIntoUriList</code> handles parsing a file list path string with file list separator <code>;</code>.
   * Each path is canonicalized. A value of <code>*</code> yields a list with a single empty entry (allow all).
   * Note: Trims the path and skip any empty paths. On a parse failure an empty list (deny all) is returned.
   *
   * @param configStr
   * @param rejectLocalPath
   * @return the list of allowed paths
   */
  public static List<String> parseConfigStringIntoUriList(
      String configStr, boolean rejectLocalPath) {
    if (configStr == null || configStr.trim().isEmpty()) {
      return new LinkedList<>();
    }

    if (configStr.trim().equals("*")) {
      return Collections.singletonList("");
    }

    try {
      String[] paths = configStr.split(";");
      List<String> resultAllowedList = new LinkedList<>();

      for (String path : paths) {
        String trimmedPath = path.trim();

        // skip empty values.
        if (trimmedPath.isEmpty()) {
          continue;
        }

        String canonicalPath = getCanonicalPath(trimmedPath);

        if (SystemUtils.IS_OS_UNIX) {

          // ensure URI() constructor will not get confused by the incorrect space directive
          String spaceEncodedPath = canonicalPath.replaceAll(" ", "%20");
          // just invoke URI constructor to check that the path can be treated as a URI
          new URI(spaceEncodedPath);
          resultAllowedList.add(canonicalPath);

        } else if (SystemUtils.IS_OS_WINDOWS) {
          if (rejectLocalPath) {
            // if it is a local path like "C:..." use it as white list will be denied
            int indexOfColon = canonicalPath.indexOf(":");
            if (indexOfColon > 0) {
              throw new RuntimeException(
                  "local path: "
                      + canonicalPath.substring(0, indexOfColon + 1)
                      + " can't be used as a whitelist path");
            }
          }
          resultAllowedList.add(canonicalPath);
        } else {
          throw new RuntimeException(
              "whitelisting on " + System.getProperty("os.name") + " is not supported yet");
        }
      }

      return resultAllowedList;
    } catch (URISyntaxException | RuntimeException | IOException e) {
      logger.error(
          String.format(
              "could not parse config '%s' into url list; 'deny all' will be applied", configStr),
          e);
      return new LinkedList<>();
    }
  }

  public static boolean isAllowAllList(List<String> inputAllowedPathsList) {
    // NOTE: amongst list of allowed paths, should the '*' be the only entry?
    // or should it be treated as any other path? as long as its in the list
    // it makes all other paths allowable.
    // we need to decide such corner cases and come up with consistent decision logic

    return inputAllowedPathsList.size() == 1 && inputAllowedPathsList.get(0).equals("");
  }

  public static void setAppConfig(IConfig config) {
    logger.trace("setAppConfig called");

    IConfig previousConfig = appConfig.getAndSet(config);
    if (logger.isDebugEnabled()) {
      logger.debug(
          String.format(
              "old config: %s; new config: %s",
              previousConfig == null ? "null" : previousConfig.toStr(),
              config == null ? "null" : config.toStr()));
    }
  }

  public static IConfig getAppConfig() {
    IConfig iConfig = appConfig.get();
    return iConfig == null ? new IConfig() {} : iConfig;
  }

  private static boolean isPathAllowed(
      final boolean allowLocalPath,
      List<String> allowList,
      List<String> deniedList,
      String path,
      List<String> uncMountpoints)
      throws IOException {

    if (SystemUtils.IS_OS_UNIX) {
      allowList = mergeMountpointsWithAllowed(allowList, deniedList, uncMountpoints);
    }

    boolean isPathAllowed = false;
    for (String allowedPath : allowList) {
      allowedPath =
          (allowedPath.isEmpty()) ? allowedPath : getCanonicalPath(allowedPath);

      if (isSubPathOf(path, allowedPath)) {
        isPathAllowed = true;
        break;
      }
    }

    if (SystemUtils.IS_OS_WINDOWS && path.contains(":")) {
      return isPathAllowed && allowLocalPath;
    } else if (SystemUtils.IS_OS_UNIX && isUNC(path)) {
      return isPathAllowed && hasMountpoint(path, uncMountpoints);
    } else {
      return isPathAllowed;
    }
  }

  protected static List<String> mergeMountpointsWithAllowed(
      List<String> allowedList, List<String> deniedList, List<String> uncMountpoints) {

    ArrayList<String> mergedAllowedList = new ArrayList<>(allowedList);

    if (!allowedList.isEmpty() && !uncMountpoints.isEmpty()) {
      for (String allowedPath : allowedList) {
        boolean isInDenyList = deniedList.stream().anyMatch((str) -> isSubPathOf(allowedPath, str));
        if (isInDenyList) {
          continue;
        }

        // iterate over `uncMountpoints` and check if there is one of the paths
        // in 'uncMountpoints' that is a subpath of the allowed path (`allowedPath`).
        // The underlying assumption is that `uncMountpoints` is well formed with pairs of entries
        // i.e entry [even number] representing the original UNC path and entry [odd number]
        // representing the mountpoint correspond to UNC path in entry [odd number - 1].
        Map<String, String> uncMountpointsMap = getUNCMountpointsMap(uncMountpoints);
        for (Map.Entry<String, String> e : uncMountpointsMap.entrySet()) {
          String mappedUNCPath = e.getKey();
          boolean isMappedUNCInDenyList = deniedList.stream().anyMatch((str) -> isSubPathOf(mappedUNCPath, str));
          if (!isMappedUNCInDenyList && !allowedPath.isEmpty() && isSubPathOf(mappedUNCPath, allowedPath)) {
            // one of the UNC paths is a subpath of the allowed path.
            // Add the associated mountpoint to the merged list

            String uncMountpoint = uncMountpointsMap.get(mappedUNCPath);
            mergedAllowedList.add(uncMountpoint);
          }
        }
      }
    }

    return mergedAllowedList;
  }

  private static boolean hasMountpoint(String path, List<String> uncMountpoints) {

    Map<String, String> uncMountpointsMap = getUNCMountpointsMap(uncMountpoints);

    for (Map.Entry<String, String> e : uncMountpointsMap.entrySet()) {
      String mappedCanonicalUNCPath = e.getKey();
      if (isSubPathOf(path, mappedCanonicalUNCPath)) {
        return true;
      }
    }

    return false;
  }

  private static Map<String, String> getUNCMountpointsMap(List<String> uncMountpoints) {
    Map<String, String> uncMountpointsMap =
        IntStream.range(0, uncMountpoints.size() / 2)
            .mapToObj(
                i ->
                    new AbstractMap.SimpleEntry<String, String>(
                        uncMountpoints.get(2 * i), uncMountpoints.get(2 * i + 1)))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    return uncMountpointsMap;
  }

  static List<String> getInputTempDir() {
    List<String> tempDirs = new ArrayList<>();
    tempDirs.addAll(getAppConfig().getInputTempDirPaths());

    if (tempDirs.size() == 0) {
      tempDirs.add(TempFileProvider.getInstance().getTempDir().toString());
    }

    return tempDirs;
  }

  /**
   * Normalizes a path by performing:
   *
   * <ol>
   *   <li>On a Unix OS, converts backslashes to the directory-separator <code>
   *       File.separatorChar</code>.
   *   <li>Re-appends the file-separator to ensure that no sibling directory names that start with
   *       the parent paths will be traversed. For example, if 'testpath' is allowed, 'testpath'
   *       should be followed by the correct directory-path-separator (or backslash) to ensure
   *       'testpath_sub' will not be allowed as a sub-directory of 'testpath'
   * </ol>
   *
   * <p>An empty path is returned as-is.
   *
   * @param path
   * @return normalized path string
   */
  private static String normalizePath(String path) {
    if (path.isEmpty()) return path;

    // If the current OS is a unix OS then replace all backslashes with slashes
    String normalizedPath = path;
    if (SystemUtils.IS_OS_UNIX) normalizedPath = normalizedPath.replace('\\', File.separatorChar);

    // Re-append the file-separator only if did not existed originally. This
    // will ensure that any sibling directory who has the same parent path as
    // this won't get checked as sub-directory of this.

    if (!normalizedPath.endsWith(File.separator)) normalizedPath += File.separator;

    return normalizedPath;
  }

  /**
   * Checks if a path is a sub-path of an allowed base directory. Note: Paths are compared with a
   * case insensitive method (i.e local paths in Windows are case insensitive).
   *
   * @param path The candidate path to check
   * @param baseDirPath The allowed sub-directory path
   * @return <code>true</code> if <code>path</code> is a sub-directory of <code>baseDirPath</code>.
   *     <code>false</code> otherwise
   */
  private static boolean isSubPathOf(String path, String baseDirPath) {

    // normalize as first step.
    final String normalizedPath = normalizePath(path).toLowerCase();
    final String normalizedBaseDirPath = normalizePath(baseDirPath).toLowerCase();

    // symbolic links are not resolved here
    return normalizedPath.startsWith(normalizedBaseDirPath);
  }

  /**
   * Replaces the first case-insensitive occurrence of {@code replaceThis} in {@code path} with
   * {@code replaceWith}
   *
   * @param path the path to replace the string in.
   * @param replaceThis string to replace
   * @param replaceWith replacing string
   * @return the replaced <code>path</code> without a trailing slash. On a non-Unix OS the
   *     <code>path</code> will be returned as-is.
   */
  private static String replaceSubPath(String path, String replaceThis, String replaceWith) {
    if (SystemUtils.IS_OS_UNIX) {

      String normalizedPath = normalizePath(path);
      String normalizedReplaceThis = normalizePath(replaceThis);
      String normalizedReplaceWith = normalizePath(replaceWith);
      String replacePathRegex = String.format("(?i)%s", Pattern.quote(normalizedReplaceThis));
      return normalizedPath
          .replaceFirst(replacePathRegex, normalizedReplaceWith)
          .replaceAll("/$", "");
    }

    return path;
  }

  /**
   * Canonicalizes a path string by making it an {@link File} object and calling {@code
   * getCanonicalPath()}
   *
   * <p>if the running environment is *nix and the path is a UNC path, {@code getCanonicalPath()}
   * won't be called as it may produce incorrect results
   *
   * @param path
   * @return the canonical path
   * @throws IOException
   */
  private static String getCanonicalPath(String path) throws IOException {
    if (!SystemUtils.IS_OS_UNIX || !isUNC(path)) {
      path = new File(path).getCanonicalPath();
    }

    return path;
  }

  public static boolean isUNC(String path) {
    if (path.startsWith("\\\\")) {
      if (path.length() > 2 && path.charAt(2) != '?') {
        return true;
      }

      if (path.length() >= 8 && path.substring(3, 8).toLowerCase().contains("\\unc\\")) {
        return true;
      }
    }

    if (SystemUtils.IS_OS_UNIX && path.startsWith("//")) {
      if (path.length() > 2 && path.charAt(2) != '?') {
        return true;
      }

      if (path.length() >= 8 && path.substring(3, 8).toLowerCase().contains("/unc/")) {
        return true;
      }
    }

    return false;
  }
}
