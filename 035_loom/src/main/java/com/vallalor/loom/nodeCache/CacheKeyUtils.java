/*
 * Builds cache key strings from loader settings: one from a text input's separator, text
 * qualifier, character set, locale and header flag; one from an Excel connection's filename,
 * cleaning settings and header row; and one from the non-empty connection attributes. The text
 * settings are read from the input union through LoadFileInputUnionDefaultLoader by method name
 * and resolved against one shared default ParameterScope. Each setting that is missing falls back
 * to a fixed default, so two unions with equal resolved settings produce the same key.
 */
package com.vallalor.loom.nodeCache;

import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.nodeLoaders.LoadFileInputUnionDefaultLoader;
import com.vallalor.loom.nodeLoaders.TextProperties;
import com.vallalor.loom.utils.SkipNRowsUtils;

import java.util.Map;
import java.util.stream.Collectors;

public class CacheKeyUtils {
    /**
     * Parameter values are resolved in this one default scope, because none of these methods takes
     * a caller's scope.
     */
    private static final ParameterScope ps = new ParameterScope();

    /**
     * Example: separator ';', qualifier given as a double quote, charset UTF-8, an empty locale
     * and headers true yield separator:;-textQualifier:"-charSet:UTF-8-locale:en_US-hasHeader:1.
     * Changing the format string changes every key, so entries stored under the old form are no
     * longer found.
     */
    public static String compileCacheKeyFromTextProperties(LoadFileInputUnion csvInputUnion)
            throws MaestroDocumentException {
        String separator = "";
        CharParameter nodeSeparator =
                (CharParameter)
                        LoadFileInputUnionDefaultLoader.invokeInputUnionMethod(csvInputUnion, "getSeparator");
        // A null, empty or automatic separator leaves this part of the key empty, so those three
        // cases share one key.
        if (nodeSeparator != null
                && !nodeSeparator.getNativeParameter().isEmpty()
                && !nodeSeparator.equals(TextProperties.DEFAULT_AUTOMATIC_SEPARATOR)
        ) {
            separator = nodeSeparator.getValue(ps).toString();
        }

        // The qualifier default is used only when the union returns no qualifier parameter; an
        // empty value that the union does return is kept as it is.
        String textQualifier = TextProperties.DEFAULT_AUTOMATIC_TEXT_QUALIFIER.getValue(ps);

        StringParameter csvTextQualifier =
                (StringParameter)
                        LoadFileInputUnionDefaultLoader.invokeInputUnionMethod(csvInputUnion, "getTextQualifier");
        if (csvTextQualifier != null) {
            textQualifier = csvTextQualifier.getValue(ps);
        }

        String charSet = "";
        StringParameter csvCharSet =
                (StringParameter)
                        LoadFileInputUnionDefaultLoader.invokeInputUnionMethod(csvInputUnion, "getCharSet");
        if (csvCharSet != null) {
            charSet = csvCharSet.getValue(ps);
        }

        String locale = "en_US";
        StringParameter csvLocale =
                (StringParameter)
                        LoadFileInputUnionDefaultLoader.invokeInputUnionMethod(csvInputUnion, "getLocale");
        if (csvLocale != null && !csvLocale.getValue(ps).isEmpty()) {
            // An empty locale keeps the default locale
            locale = csvLocale.getValue(ps);
        }

        // A missing header parameter gives 0, which keys it apart from an explicit false (-1).
        String hasHeader = compileBoolParameter(csvInputUnion.getContainsHeaders());

        return String.format(
                "separator:%s-textQualifier:%s-charSet:%s-locale:%s-hasHeader:%s",
                separator, textQualifier, charSet, locale, hasHeader);
    }

    /**
     * Each missing attribute counts as an empty string, so the map may lack any of the keys read
     * here without failing.
     */
    public static String compileCacheKeyFromExcelConnection(Map<String, String> excelConnectionAttrs) {
        String filePath = excelConnectionAttrs.getOrDefault("filename", "");
        String cleaning = compileCleaningCacheKeyFromExcelConnection(excelConnectionAttrs);

        // The header row part comes from parsing the row-locator attribute, and an absent locator
        // is passed on as an empty string.
        String numHeaderRows =
                SkipNRowsUtils.extractHeaderRow(excelConnectionAttrs.getOrDefault("row-locator", ""));

        return String.format("%s-%s-numHeaderRow:%s", filePath, cleaning, numHeaderRows);
    }

    public static String compileCleaningCacheKeyFromExcelConnection(
            Map<String, String> excelConnectionAttrs) {
        return String.format(
                "cleaning:%s-interpretationMode:%s",
                excelConnectionAttrs.getOrDefault("cleaning", ""),
                excelConnectionAttrs.getOrDefault("interpretationMode", ""));
    }

    /**
     * Returns a three-valued string so that an absent parameter differs from both boolean values;
     * the cast expects getValue to yield a Boolean for a BoolParameter.
     */
    public static String compileBoolParameter(BoolParameter boolParameter)
            throws MaestroDocumentException {
        if (boolParameter == null) {
            return "0";
        } else {
            return (boolean) boolParameter.getValue(ps) ? "1" : "-1";
        }
    }

    public static String compileCacheKeyFromConnectionAttributes(
            Map<String, String> connectionAttrs) {
        // Empty values are dropped first, so a map with an empty attribute and a map without that
        // attribute give the same key.
        return filterConnectionAttributes(connectionAttrs).toString();
    }

    public static Map<String, String> filterConnectionAttributes(
            Map<String, String> connectionAttrs) {
        // Filters out key-value pairs in a connection attributes map where the value of a pair is an empty string.
        return connectionAttrs.entrySet().stream()
                .filter(
                        e -> !e.getValue().isEmpty())
                .collect(
                        Collectors.toMap(
                                e -> e.getKey(),
                                e -> e.getValue()));
    }
}
