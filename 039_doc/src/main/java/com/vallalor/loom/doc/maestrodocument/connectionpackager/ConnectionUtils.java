package com.vallalor.loom.doc.maestrodocument.connectionpackager;

import com.vallalor.loom.doc.ConnectionConstants;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Collection of utilities for working with packaged connections.
 */
public class ConnectionUtils {
    /**
     * returns true if the doc has at least one packaged connection
     */
    public static boolean docHasPackagedConnections(LoomDoc loomDoc) {
        // We don't keep track of how many connections are packaged, so we have to go through the list.
        for (Map.Entry<String, DataConnection> connEntry : loomDoc.getConnections().entrySet()) {
            // Only a SqlConnection carries a packaged flag, so other connection types never count.
            // The loop stops at the first packaged one.
            DataConnection connection = connEntry.getValue();
            if (connection instanceof SqlConnection) {
                SqlConnection sc = (SqlConnection)connection;
                if (sc.getIsPackaged())
                    return true;
            }
        }
        return false;
    }

    /**
     * These are exactly the classes getConnectionFilePath maps to a path. A null class is never
     * packageable.
     */
    public static boolean isConnectionPackageable(String connectionClass) {
        return connectionClass != null && (connectionClass.equals("textscan") ||
                connectionClass.equals("excel-direct") ||
                connectionClass.equals("ogrdirect") ||
                connectionClass.equals("hyper")  ||
                connectionClass.equals("stat-direct") ||
                connectionClass.equals("pdf") ||
                connectionClass.equals("msaccess"));
    }


    /**
     * Values are directories. When "directory" is absent or empty, the parent of the connection's
     * file path is used instead.
     */
    static Map<String, String> getConnectionIdToDirMap(ParameterScope parameterScope, Map<String, DataConnection> connectionMap) {
        return getConnectionIdToPathMap(parameterScope, connectionMap, true);
    }

    public static Map<String, String> getConnectionIdToFilePathMap(ParameterScope parameterScope, Map<String, DataConnection> connectionMap) {
        return getConnectionIdToPathMap(parameterScope, connectionMap, false);
    }

    /**
     * The "class" attribute must be present, because a switch on a null string throws
     * NullPointerException. Classes not listed here return null.
     */
    static String getConnectionFilePath(Map<String, String> connectionAttrs) {
        String connClass = connectionAttrs.get("class");

        switch (connClass) {
            case "pdf":
            case "textscan":
            case "excel-direct":
                return connectionAttrs.get("filename");
            case "msaccess":
            case "stat-direct":
            case "ogrdirect":
                // A relative file name is joined to "directory" when that is set. For example,
                // directory "/data" and filename "a.shp" give "/data/a.shp", using the platform
                // separator.
                String fileName = connectionAttrs.get("filename");
                Path filePath = Paths.get(fileName);
                if (filePath.isAbsolute()) {
                    return fileName;
                } else {
                    String directoryName = connectionAttrs.get("directory");
                    return directoryName == null ? fileName : Paths.get(directoryName, fileName).toString();
                }
            case "hyper":
                return connectionAttrs.get("dbname");
            default:
                return null;
        }
    }

    // For certain connection types, there is a one-to-many relationship between connections and their files
    // One of them is a file, the others are supporting files, such as shapefiles for ogrdirect connections
    // This code finds all of them and identifies them by building a full path that we can later use
    // to associate the file name with a class by using a map.
    static List<String> getConnectionSupportFilePaths(Map<String, String> connectionAttrs) {
        // The "class" attribute must be present here too. Every class other than ogrdirect has no
        // support files.
        String connClass = connectionAttrs.get("class");
        if (!connClass.equals("ogrdirect")) {
            return null;
        }

        // Only the last path component is kept, lower-cased, so the directory scan below matches
        // case-insensitively. For example, "/maps/Roads.SHP" becomes "roads.shp" with extension
        // "shp".
        String filename = FilenameUtils.getName(connectionAttrs.get("filename")).toLowerCase();
        List<String> supportExts;
        List<String> supportFiles;
        boolean baseNameMustMatch;
        switch(FilenameUtils.getExtension(filename)) {
            case "shp":
                supportExts = ConnectionConstants.SHP_SUPPORT_EXTENTIONS;
                supportFiles = null;
                baseNameMustMatch = true;
                break;
            case "tab":
                supportExts = ConnectionConstants.MAPINFO_SUPPORT_EXTENTIONS;
                supportFiles = null;
                baseNameMustMatch = true;
                break;
            case "mif":
                supportExts = ConnectionConstants.MAPINFO_INTERCHANGE_SUPPORT_EXTENTIONS;
                supportFiles = null;
                baseNameMustMatch = true;
                break;
            default:
                // A name of exactly "gdb", with no extension, selects geodatabase support files.
                // Base names are then ignored, so any file with a listed extension or a listed
                // name matches.
                if (filename.equals("gdb")) {
                    supportExts = ConnectionConstants.GDB_SUPPORT_EXTENTIONS;
                    supportFiles = ConnectionConstants.GDB_SUPPORT_FILES;
                    baseNameMustMatch = false;
                    break;
                } else {
                    // This file type is not relevant to us, return
                    return null;
                }
        }

        String dirname = connectionAttrs.get("directory");
        if (dirname == null || dirname.isEmpty()) {
            // If the directory is not defined, then we can't make any assumptions about the location of these support
            // files.
            // We will still be able to match up the file name with the right class by searching by itself.
            return null;
        }

        // Find all the relevant files
        File dir = new File(dirname);
        // The filter sees each on-disk name lower-cased, so extensions and support file names must
        // be listed in lower case to match.
        File[] foundFiles = dir.listFiles((curDir, curName) -> {
            String lName = curName.toLowerCase();
            for(String supportExt : supportExts) {
                if (baseNameMustMatch) {
                    // In this branch, the support file must have the same base name as the top level file that the
                    // connections specifies.
                    // Sometimes there is extra files that like are not relevant (e.g. map.shp can have map1.dbf and
                    // map2.dbf siblings in the same directory, and maybe only one of them is actually referenced
                    // in the connection).
                    if (FilenameUtils.getBaseName(lName).equals(FilenameUtils.getBaseName(filename)) &&
                            FilenameUtils.getExtension(lName).equals(supportExt)) {
                        return true;
                    }
                } else {
                    // If baseNameMustMatch is false, then by checking the extension, we make the assumption that
                    // all files in the directory belong to the same shapefile.
                    if (FilenameUtils.getExtension(lName).equals(supportExt)) {
                        return true;
                    }
                }
            }

            if (supportFiles != null) {
                for(String supportFile: supportFiles) {
                    if (lName.equals(supportFile)) {
                        return true;
                    }
                }
            }
            return false;
        });

        // listFiles returns null when the directory does not exist or cannot be read. That case is
        // treated like a missing directory.
        if (foundFiles == null) {
            return null;
        }

        // Convert the resulting list of File objects to a list of Strings.
        List<String> result = new ArrayList<>();
        for(File foundFile: foundFiles) {
            // Paths are built from the directory attribute and the on-disk name, so they keep the
            // original case of the file.
            result.add(Paths.get(dir.getPath(), foundFile.getName()).toString());
        }

        return result;
    }

    /**
     * Every value must be a SqlConnection, or the cast throws ClassCastException. Connections
     * without attributes, or with a non-packageable class, are left out, so a missing key means
     * "not packageable" rather than an error.
     */
    private static Map<String, String> getConnectionIdToPathMap(ParameterScope parameterScope, Map<String, DataConnection> connectionMap, boolean getParent) {
        Map<String, String> connIdToDirMap = new HashMap<>();
        for (Map.Entry<String, DataConnection> connectionEntry : connectionMap.entrySet()) {
            SqlConnection sqlConnection = (SqlConnection) connectionEntry.getValue();
            Map<String, String> connectionAttrs = sqlConnection.getConnectionAttributes(parameterScope);
            if (connectionAttrs == null) {
                continue;
            }
            String connectionClass = connectionAttrs.get("class");

            if (!ConnectionUtils.isConnectionPackageable(connectionClass))
                continue;
            String path;
            if (getParent) {
                path = connectionAttrs.get("directory");
                if (path == null || path.isEmpty()) {
                    // getParent returns null for a bare file name, so the map can hold null
                    // values.
                    path = new File(getConnectionFilePath(connectionAttrs)).getParent();
                }
            } else {
                path = getConnectionFilePath(connectionAttrs);
            }

            connIdToDirMap.put(connectionEntry.getKey(), path);
        }
        return connIdToDirMap;
    }

    /**
     * This applies the same filter as getConnectionIdToPathMap, so for the same inputs both maps
     * cover the same connection ids.
     */
    public static Map<String, String> getFileConnectionIdToClassMap(ParameterScope parameterScope, Map<String, DataConnection> connectionMap) {
        Map<String, String> connIdToClassMap = new HashMap<>();
        for (Map.Entry<String, DataConnection> connectionEntry : connectionMap.entrySet()) {
            SqlConnection sqlConnection = (SqlConnection) connectionEntry.getValue();
            Map<String, String> connectionAttrs = sqlConnection.getConnectionAttributes(parameterScope);
            if (connectionAttrs == null) {
                continue;
            }
            String connectionClass = connectionAttrs.get("class");

            if (!ConnectionUtils.isConnectionPackageable(connectionClass))
                continue;

            connIdToClassMap.put(connectionEntry.getKey(), connectionClass);
        }
        return connIdToClassMap;
    }


}
