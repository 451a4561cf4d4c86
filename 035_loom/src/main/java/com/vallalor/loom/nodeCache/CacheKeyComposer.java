/*
 * Composes the string key that identifies cached input for a load node, so two nodes share a cache
 * entry only when their identifying inputs match. compilePartialKeyHelper dispatches on the
 * concrete node type. CSV, Excel and relational loads are keyed here from the node id, the
 * resolved source file or connection, and load options; input unions are handed to
 * LoadedInputUnionKeyComposer. File-based keys also check that the source file exists, so
 * composing a key touches the file system and can fail.
 */
package com.vallalor.loom.nodeCache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.exceptions.EmptyFileNameException;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadRelational;
import com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.nodeLoaders.DefaultLoaderUtils;
import com.vallalor.loom.nodeLoaders.TextProperties;
import com.vallalor.loom.utils.ConnectionUtils;
import com.vallalor.loom.utils.SkipNRowsUtils;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

public class CacheKeyComposer extends KeyComposer {

    @Override
    public String compilePartialKey(InputNode node, Map<String, String> attributesFromConnection,
            ParameterScope parameterScope) throws MaestroDocumentException {
        return compilePartialKeyHelper(node, attributesFromConnection, parameterScope);
    }

    @VisibleForTesting
    public static String compilePartialKeyHelper(InputNode node, Map<String, String> attributesFromConnection,
            ParameterScope parameterScope) throws MaestroDocumentException {
        // Rejects a null or empty node id with IllegalArgumentException before dispatch, so every
        // key composed here starts with a non-empty id.
        Preconditions.checkArgument(StringUtils.isNotEmpty(node.getId()));
        // The first matching instanceof branch wins; parameterScope reaches only the CSV, Excel
        // and relational composers, not the union ones.
        if (node instanceof LoadCsv) {
            return compileLoadCsvCacheKey((LoadCsv) node, attributesFromConnection, parameterScope);
        } else if (node instanceof LoadExcel) {
            return compileLoadExcelCacheKey((LoadExcel) node, attributesFromConnection, parameterScope);
        } else if (node instanceof LoadRelational) {
            return compileLoadRelationalCacheKey((LoadRelational) node, attributesFromConnection, parameterScope);
        } else if (node instanceof LoadCsvInputUnion) {
            return LoadedInputUnionKeyComposer.compileCacheKeyForCsvInputUnion((LoadCsvInputUnion) node,
                    attributesFromConnection);
        } else if (node instanceof LoadExcelInputUnion) {
            return LoadedInputUnionKeyComposer.compileCacheKeyForExcelInputUnion((LoadExcelInputUnion) node,
                    attributesFromConnection);
        } else if (node instanceof LoadStatInputUnion) {
            return LoadedInputUnionKeyComposer.compileCacheKeyForStatInputUnion((LoadStatInputUnion) node,
                    attributesFromConnection);
        } else if (node instanceof com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion) {
            return LoadedInputUnionKeyComposer.compileCacheKeyForCsvInputUnion((com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion) node,
                    attributesFromConnection);
        } else if (node instanceof com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion) {
            return LoadedInputUnionKeyComposer.compileCacheKeyForExcelInputUnion((com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion) node,
                    attributesFromConnection);
        } else if (node instanceof com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion) {
            return LoadedInputUnionKeyComposer.compileCacheKeyForStatInputUnion((com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion) node,
                    attributesFromConnection);
        } else {
            // Any other node type fails with the unchecked NotImplementedException.
            throw new NotImplementedException("Unsupported node type: " + node.getBaseType());
        }
    }

    // Load-CSV Cache Key

    private static String compileLoadCsvCacheKey(LoadCsv loadCsv, Map<String, String> attributesFromConnection,
            ParameterScope parameterScope) throws MaestroDocumentException {
        if (attributesFromConnection == null) {
            throw new IllegalArgumentException("attributesFromConnection cannot be null");
        }

        // The absolute path is preferred; if resolving it throws LangUserException, the raw
        // "filename" attribute is used, and a missing one becomes "", which verifyFileName
        // rejects.
        String fileName;
        try {
            fileName = DefaultLoaderUtils.getSourceFileAbsolutePathStringFromAttrs(attributesFromConnection);
        } catch (LangUserException e) {
            fileName = attributesFromConnection.getOrDefault("filename", "");
        }
        verifyFileName(fileName);

        String numHeaderRows;
        // Only an explicit FALSE forces zero header rows; any other value, including unset, reads
        // the row locator.
        if (BoolParameter.FALSE.equals(loadCsv.getContainsHeaders())) {
            numHeaderRows = "0";
        } else {
            numHeaderRows = SkipNRowsUtils
                    .extractHeaderRow(loadCsv.getConnectionAttributes(parameterScope).get("row-locator"));
            // A header row of "0" while headers are present is treated as the first row
            if (numHeaderRows.equals("0")) {
                numHeaderRows = "1";
            }
        }

        TextProperties textProperties = TextProperties.getTextProperties(loadCsv);

        // Example: id "n1", file "/d/a.csv", separator ",", qualifier "'", charset "UTF-8", locale
        // "en_US" and one header row give
        // n1-/d/a.csv-separator:,-textQualifier:'-charSet:UTF-8-locale:en_US-numHeaderRows:1.
        List<String> cacheKeyTokens = Arrays.asList(
                loadCsv.getId(),
                fileName,
                String.format("%s:%s", "separator", textProperties.separator),
                String.format("%s:%s", "textQualifier", textProperties.textQualifier),
                String.format("%s:%s", "charSet", textProperties.charSet),
                String.format("%s:%s", "locale", textProperties.locale),
                String.format("%s:%s", "numHeaderRows", numHeaderRows));

        return String.join("-", cacheKeyTokens);
    }

    // Load-Excel Cache Key

    private static String compileLoadExcelCacheKey(LoadExcel loadExcel, Map<String, String> attributesFromConnection,
            ParameterScope parameterScope) throws FileNotFoundLoomException, EmptyFileNameException {
        if (attributesFromConnection == null) {
            throw new IllegalArgumentException("attributesFromConnection cannot be null");
        }

        // 'cleaning' and 'interpretationMode' are read from the loadExcel node's own connection attributes.
        Map<String, String> nodeAttributes = loadExcel.getConnectionAttributes(parameterScope);
        // The table comes from the relation, resolved through parameterScope, and is the last key
        // token.
        String tableName = loadExcel.getRelation().getTable().getValue(parameterScope);

        String cleaning = "cleaning";
        String interpretationMode = "interpretationMode";
        String rowLocator = "rowLocator";

        String fileName;
        try {
            fileName = DefaultLoaderUtils.getSourceFileAbsolutePathStringFromAttrs(attributesFromConnection);
        } catch (LangUserException e) {
            fileName = attributesFromConnection.getOrDefault("filename", "");
        }
        verifyFileName(fileName);

        // Unlike the CSV path, a row locator of "0" is kept as is, and header presence is not
        // consulted.
        String rowLocatorValue = SkipNRowsUtils
                .extractHeaderRow(loadExcel.getConnectionAttributes(parameterScope).get("row-locator"));

        // Absent cleaning or interpretationMode attributes give empty values, such as "cleaning:".
        List<String> cacheKeyTokens = Arrays.asList(
                loadExcel.getId(),
                fileName,
                String.format("%s:%s", cleaning, nodeAttributes.getOrDefault(cleaning, "")),
                String.format("%s:%s", interpretationMode, nodeAttributes.getOrDefault(interpretationMode, "")),
                String.format("%s:%s", rowLocator, rowLocatorValue),
                tableName);

        return String.join("-", cacheKeyTokens);
    }

    // Load-Relational Cache Key

    private static String compileLoadRelationalCacheKey(LoadRelational loadRelational,
            Map<String, String> attributesFromConnection, ParameterScope parameterScope) {
        if (attributesFromConnection == null) {
            throw new IllegalArgumentException("attributesFromConnection cannot be null");
        }
        // Node and connection attributes are merged, with the connection's value winning on a
        // shared key; the merged map also feeds the table lookup.
        Map<String, String> completeConnectionAttributes = ConnectionUtils
                .combineAndPreferAttributesFromConnection(loadRelational, attributesFromConnection, parameterScope);
        String table = ConnectionUtils
                .getTableNameFromRelation(loadRelational.getRelation(), completeConnectionAttributes, parameterScope);
        String query = ConnectionUtils.getQueryFromRelation(loadRelational.getRelation(), parameterScope);
        // Sorting by key makes the rendered attribute list independent of the map's iteration
        // order, so equal attributes give the same key.
        List<Map.Entry<String, String>> sortedAttributes = completeConnectionAttributes
                .entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(Collectors.toList());
        // The list renders through List.toString; id "r1", connection "c1", table "orders", a null
        // query and attributes port and server give r1-c1-orders-null-[port=5432, server=db].
        return String.format("%s-%s-%s-%s-%s", loadRelational.getId(), loadRelational.getConnectionId(), table, query,
                sortedAttributes);
    }

    /**
     * Blank names (null, empty or whitespace) fail with EmptyFileNameException. Otherwise a path
     * that does not exist fails with FileNotFoundLoomException carrying the File; a relative path
     * is resolved against the working directory.
     */
    private static void verifyFileName(String fileName) throws FileNotFoundLoomException, EmptyFileNameException {
        if (StringUtils.isBlank(fileName)) {
            throw new EmptyFileNameException(
                    new ServerStatusInfo(new TableauErrorCode(11001521), TableauErrorSource.Client,
                            TableauStatusCode.INVALID_ARGUMENT));
        }

        File sourceFile = new File(fileName);

        if (!sourceFile.exists()) {
            throw new FileNotFoundLoomException(new ServerStatusInfo(
                    new TableauErrorCode(-1250950222), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND),
                    sourceFile);
        }
    }
}
