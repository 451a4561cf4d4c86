/*
 * Builds the node-specific part of input-node cache keys for load input unions, as '<node
 * id>-<properties>'. The properties come from a helper chosen by the node's concrete class, across
 * several file-format versions. File unions combine the connection's directory with the subfolder
 * flag, filters or patterns, text or cleaning settings, and matched files. SQL unions combine
 * connection attributes, node attributes and the table pattern. Editing any of these changes the
 * key, and KeyComposer then prefixes the result with the connection id.
 */
package com.vallalor.loom.nodeCache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion;
import com.vallalor.loom.nodeLoaders.LoadFileInputUnionDefaultLoader;
import com.vallalor.loom.unionFilter.FileFilterUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadedInputUnionKeyComposer extends KeyComposer {

    @Override
    public String compilePartialKey(InputNode inputNode, Map<String, String> attributesFromConnection, ParameterScope parameterScope) throws MaestroDocumentException {
        // A node that is not a LoadInputUnion throws IllegalArgumentException before any key work
        // starts.
        Preconditions.checkArgument(inputNode instanceof LoadInputUnion);
        return compilePartialKeyHelper(inputNode, attributesFromConnection, parameterScope);
    }

    private String compilePartialKeyHelper(InputNode inputNode, Map<String, String> attributesFromConnection, ParameterScope parameterScope) throws MaestroDocumentException {
        // the id of the input union disambiguates inputs from the same connection
        String nodeIdKey = inputNode.getId();

        // configuration properties and included files that are unique to a union
        String unionPropertiesKey = null;

        // The first matching class wins. Same-named classes from different format packages are
        // distinct types, each with its own helper.
        if (inputNode instanceof LoadCsvInputUnion) {
            unionPropertiesKey = compileCacheKeyForCsvInputUnion((LoadCsvInputUnion) inputNode, attributesFromConnection);
        } else if (inputNode instanceof LoadExcelInputUnion) {
            unionPropertiesKey = compileCacheKeyForExcelInputUnion((LoadExcelInputUnion) inputNode, attributesFromConnection);
        } else if (inputNode instanceof LoadStatInputUnion) {
            unionPropertiesKey = compileCacheKeyForStatInputUnion((LoadStatInputUnion) inputNode, attributesFromConnection);
        } else if (inputNode instanceof com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion) {
            unionPropertiesKey = compileCacheKeyForCsvInputUnion((com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion) inputNode, attributesFromConnection);
        } else if (inputNode instanceof com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion) {
            unionPropertiesKey = compileCacheKeyForExcelInputUnion((com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion) inputNode, attributesFromConnection);
        } else if (inputNode instanceof LoadSqlInputUnion) {
            unionPropertiesKey = compileCacheKeyForSqlInputUnion((LoadSqlInputUnion) inputNode, attributesFromConnection, parameterScope);
        } else if (inputNode instanceof com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion) {
            unionPropertiesKey = compileCacheKeyForStatInputUnion((com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion) inputNode, attributesFromConnection);
        } else {
            // Any other union class throws IllegalArgumentException here, so unionPropertiesKey is
            // never formatted while still null.
            Preconditions.checkArgument(false);
        }

        // Example: node id 'u1' and properties 'directory:/in-subfolder:true-…' give
        // 'u1-directory:/in-subfolder:true-…'.
        return String.format("%s-%s", nodeIdKey, unionPropertiesKey);
    }

    /**
     * compile the part of cache key that is unique to csv input union
     *
     * @return the compiled cache key
     */
    static String compileCacheKeyForCsvInputUnion(LoadCsvInputUnion csvInputUnion,
                                                  Map<String, String> attributesFromConnection) throws MaestroDocumentException {
        // The cast requires this union to also be a LoadFileInputUnion; otherwise it throws
        // ClassCastException.
        String textProperty = CacheKeyUtils.compileCacheKeyFromTextProperties((LoadFileInputUnion) csvInputUnion);
        String directoryPath = String.format("directory:%s", getDirectoryPath(attributesFromConnection));
        String subfolder = String.format("subfolder:%s", CacheKeyUtils.compileBoolParameter(csvInputUnion.getIncludeSubDirectory()));
        String filters = String.format("filters:%s", FileFilterUtils.listNonEmptyFilters(csvInputUnion.getInputFileFilters()));
        // The matched inputs are formatted with %s, so a null list becomes the text 'null' and any
        // change in content or order changes the key.
        String matchedFiles = String.format("files:%s", csvInputUnion.getMatchedInputs());
        // Segments are joined with '-' in a fixed order: directory, subfolder, filters, text
        // properties, files.
        return String.format("%s-%s-%s-%s-%s", directoryPath, subfolder, filters, textProperty, matchedFiles);
    }

    /**
     * compile the part of cache key that is unique to stat input union
     *
     * @return the compiled cache key
     */
    static String compileCacheKeyForStatInputUnion(LoadStatInputUnion statInputUnion,
                                                   Map<String, String> attributesFromConnection)
            throws MaestroDocumentException {
        // Unlike the CSV key, no text properties are included, so only location, filters and
        // matched files separate stat keys.
        String directoryPath = String.format("directory:%s", getDirectoryPath(attributesFromConnection));
        String subfolder = String.format("subfolder:%s", CacheKeyUtils.compileBoolParameter(statInputUnion.getIncludeSubDirectory()));
        String filters = String.format("filters:%s", FileFilterUtils.listNonEmptyFilters(statInputUnion.getInputFileFilters()));
        String matchedFiles = String.format("files:%s", statInputUnion.getMatchedInputs());
        return String.format("%s-%s-%s-%s", directoryPath, subfolder, filters, matchedFiles);
    }

    /**
     * compile the part of cache key that is unique to excel input union
     *
     * @return the compiled cache key
     */
    @VisibleForTesting
    static String compileCacheKeyForExcelInputUnion(LoadExcelInputUnion excelInputUnion,
                                                    Map<String, String> attributesFromConnection) throws MaestroDocumentException {
        String directoryPath = String.format("directory:%s", getDirectoryPath(attributesFromConnection));
        String subfolder = String.format("subfolder:%s", CacheKeyUtils.compileBoolParameter(excelInputUnion.getIncludeSubDirectory()));
        String fileFilters = String.format("fileFilters:%s", FileFilterUtils.listNonEmptyFilters(excelInputUnion.getInputFileFilters()));
        String sheetFilters = String.format("sheetFilters:%s", FileFilterUtils.listNonEmptyFilters(excelInputUnion.getInputSheetFilters()));
        // Cleaning options are read from the connection attributes, so changing them on the
        // connection changes every Excel key built from it.
        String cleaning = CacheKeyUtils.compileCleaningCacheKeyFromExcelConnection(attributesFromConnection);

        String matchedInputs = String.format("inputs:%s", excelInputUnion.getMatchedInputs());
        // Six segments in order: directory, subfolder, file filters, sheet filters, cleaning,
        // matched inputs.
        return String.format("%s-%s-%s-%s-%s-%s", directoryPath, subfolder, fileFilters, sheetFilters, cleaning, matchedInputs);
    }

    /**
     * compile the part of cache key that is unique to csv input union
     *
     * @return the compiled cache key
     */
    static String compileCacheKeyForCsvInputUnion(com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion csvInputUnion,
                                                  Map<String, String> attributesFromConnection) throws MaestroDocumentException {
        String textProperty = CacheKeyUtils.compileCacheKeyFromTextProperties((LoadFileInputUnion) csvInputUnion);
        String directoryPath = String.format("directory:%s", getDirectoryPath(attributesFromConnection));
        String subfolder = String.format("subfolder:%s", CacheKeyUtils.compileBoolParameter(csvInputUnion.getIncludeSubDirectory()));
        String include = String.format("include:%s", CacheKeyUtils.compileBoolParameter(csvInputUnion.getInclusiveFilePattern()));
        String matchingPattern = String.format("filePattern:%s", csvInputUnion.getFilePattern());

        // The matched files are fetched by method name through the default loader rather than
        // through a typed getter.
        @SuppressWarnings("unchecked")
        List<String> matchedFiles = (List<String>)LoadFileInputUnionDefaultLoader
                .invokeInputUnionMethod((LoadFileInputUnion) csvInputUnion, "getMatchedFiles");
        String matchedFileKey;
        // A null list gives an empty segment, the same as an empty list, because reducing an empty
        // stream returns "".
        if (matchedFiles == null) {
            matchedFileKey = "";
        } else {
            // concatenate all matched file names
            matchedFileKey = matchedFiles.stream().reduce("", (combined, next) -> combined + next);
        }

        return String.format("%s-%s-%s-%s-%s-%s", directoryPath, subfolder, include, matchingPattern, textProperty, matchedFileKey);
    }

    /**
     * compile the part of cache key that is unique to stat input union
     *
     * @return the compiled cache key
     */
    static String compileCacheKeyForStatInputUnion(com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion statInputUnion,
                                                   Map<String, String> attributesFromConnection)
            throws MaestroDocumentException {
        String directoryPath = String.format("directory:%s", getDirectoryPath(attributesFromConnection));
        String subfolder = String.format("subfolder:%s", CacheKeyUtils.compileBoolParameter(statInputUnion.getIncludeSubDirectory()));
        String include = String.format("include:%s", CacheKeyUtils.compileBoolParameter(statInputUnion.getInclusiveFilePattern()));
        // The older stat format has no matched-file list here, so its key is built from location
        // and file pattern alone.
        String matchingPattern = String.format("filePattern:%s", statInputUnion.getFilePattern());
        return String.format("%s-%s-%s-%s", directoryPath, subfolder, include, matchingPattern);
    }

    /**
     * compile the part of cache key that is unique to excel input union
     *
     * @return the compiled cache key
     */
    @VisibleForTesting
    static String compileCacheKeyForExcelInputUnion(com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion excelInputUnion,
                                                    Map<String, String> attributesFromConnection) throws MaestroDocumentException {
        String directoryPath = String.format("directory:%s", getDirectoryPath(attributesFromConnection));
        String subfolder = String.format("subfolder:%s", CacheKeyUtils.compileBoolParameter(excelInputUnion.getIncludeSubDirectory()));

        String fileInclude = String.format("fileInclude:%s", CacheKeyUtils.compileBoolParameter(excelInputUnion.getInclusiveFilePattern()));
        String filePattern = String.format("filePattern:%s", excelInputUnion.getFilePattern());

        // the sheet pattern properties are read reflectively through the default loader
        String sheetInclude = String.format("sheetInclude:%s", CacheKeyUtils.compileBoolParameter((BoolParameter)LoadFileInputUnionDefaultLoader
                .invokeInputUnionMethod((LoadFileInputUnion) excelInputUnion, "getInclusiveSheetPattern")));
        String sheetPattern = String.format("sheetPattern:%s", (String)LoadFileInputUnionDefaultLoader
                .invokeInputUnionMethod((LoadFileInputUnion) excelInputUnion, "getSheetPattern"));

        String cleaning = CacheKeyUtils.compileCleaningCacheKeyFromExcelConnection(attributesFromConnection);

        @SuppressWarnings("unchecked")
        List<HashMap<String, String>> matchedFilesAndSheets =
                (List<HashMap<String, String>>) LoadFileInputUnionDefaultLoader.invokeInputUnionMethod((LoadFileInputUnion) excelInputUnion,
                        "getMatchedSheetsAndFiles");

        // From each map, only the first value its iterator yields is kept, and empty maps add
        // nothing. The set drops repeated values, so several sheets sharing one value add it once.
        Set<String> fileNames = new HashSet<>();
        if (matchedFilesAndSheets != null) {
            for (HashMap<String, String> files : matchedFilesAndSheets) {
                if (files.values().size() > 0) {
                    fileNames.add(files.values().iterator().next());
                }
            }
        }
        // concatenate all matched file names
        String concatFilenames = fileNames.stream().reduce("", (combined, next) -> combined + next);

        // Values from the set are concatenated in HashSet iteration order, not in the order they
        // were matched.
        return String.format("%s-%s-%s-%s-%s-%s-%s-%s", directoryPath, subfolder, fileInclude, filePattern, sheetInclude, sheetPattern, cleaning,
                concatFilenames);
    }

    /**
     * compile the part of cache key that is unique to sql input union
     *
     * @return the compiled cache key
     */
    @VisibleForTesting
    private String compileCacheKeyForSqlInputUnion(LoadSqlInputUnion sqlInputUnion,
                                                   Map<String, String> attributesFromConnection, ParameterScope parameterScope) throws MaestroDocumentException {
        // This is the only helper that takes parameterScope, which it uses to resolve the node's
        // own attributes. So a parameter change alters SQL keys but no file-union key.
        String connectionAttrs = CacheKeyUtils.compileCacheKeyFromConnectionAttributes(attributesFromConnection);
        String nodeAttrs =
                CacheKeyUtils.compileCacheKeyFromConnectionAttributes(sqlInputUnion.getConnectionAttributes(parameterScope));
        String include = String.format("include:%s", CacheKeyUtils.compileBoolParameter(sqlInputUnion.getInclusiveTablePattern()));
        String matchingPattern = String.format("tablePattern:%s", sqlInputUnion.getTablePattern());

        // Four segments: connection attributes, node attributes, include flag, table pattern.
        return String.format("%s-%s-%s-%s", connectionAttrs, nodeAttrs, include, matchingPattern);
    }

    /**
     * An explicit 'directory' attribute wins. Otherwise 'filename' is taken as a path: an existing
     * directory gives its absolute path, and anything else gives its parent. Example:
     * 'data/in.csv' gives 'data'. A bare 'in.csv', or a missing filename read as "", has no parent
     * and ends as "". The isDirectory check reads the file system, so the result depends on what
     * exists on disk.
     */
    private static String getDirectoryPath(Map<String, String> attributesFromConnection) {
        String directoryPath="";
        if (attributesFromConnection.containsKey("directory")) {
            directoryPath = attributesFromConnection.get("directory");
        } else {
            directoryPath = attributesFromConnection.getOrDefault("filename", "");
            File sourceDirectory = new File(directoryPath);
            directoryPath = sourceDirectory.isDirectory() ? sourceDirectory.getAbsolutePath() : sourceDirectory.getParent();
        }
        // A null from the map or from getParent becomes "", so the key segment reads 'directory:'
        // instead of 'directory:null'.
        if (directoryPath == null) {
            directoryPath = "";
        } else if (directoryPath.endsWith("\\") || directoryPath.endsWith("/")) {
            // Only one trailing separator is removed: '/in/' becomes '/in', '/in//' becomes
            // '/in/', and '/' becomes "".
            directoryPath = directoryPath.substring(0, directoryPath.length()-1);
        }

        return directoryPath;
    }
}
