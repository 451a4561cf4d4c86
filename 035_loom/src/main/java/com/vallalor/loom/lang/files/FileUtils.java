/*
 * Derives an absolute, normalized path string for the file a connection refers to, choosing which
 * attributes to read from its class attribute; a null map or an unlisted class gives an empty
 * string.
 */
package com.vallalor.loom.lang.files;

import java.nio.file.Paths;
import java.util.Map;

public class FileUtils {

  public static String getCanonicalPathFromConnectionAttributes(Map<String, String> connAttrs) {
    String canonicalPath = "";
    if (connAttrs == null) {
      return canonicalPath;
    }

    // A missing class becomes an empty string, falls to the default branch and returns the empty
    // path.
    String dsClass = connAttrs.getOrDefault("class", "");

    switch(dsClass)
    {
      case "textscan":
      case "pdf":
      case "excel-direct":
        // A missing filename becomes an empty path, which toAbsolutePath resolves to the working
        // directory, so the result is that directory rather than an empty string.
        return Paths.get(connAttrs.getOrDefault("filename", "")).normalize()
            .toAbsolutePath().toString();

      case "hyper":
        return Paths.get(connAttrs.getOrDefault("dbname", "")).normalize()
            .toAbsolutePath().toString();

      case "stat-direct":
      case "ogrdirect":
        // the path is built from the directory and the filename
        String attrFileName = connAttrs.getOrDefault("filename", "");
        String directory = connAttrs.getOrDefault("directory", "");

        // E.g. directory /data and filename a.sav give /data/a.sav; normalize drops . and ..
        // segments before the path is made absolute.
        return Paths.get(directory, attrFileName).normalize().toAbsolutePath().toString();

      default:
    }
    return canonicalPath;
  }
}
