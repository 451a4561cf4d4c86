/*
 * Static helpers for REST client code. They open a file for reading, create a temporary upload
 * file, convert between tag list types of two API versions and label arrays, and find strings
 * present only in a second array.
 */
package com.vallalor.loom.vizportal.restApi.shared;

import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.vizportal.restApi.v33.TagListType;
import com.vallalor.loom.vizportal.restApi.v33.TagType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class VizportalClientUtils {

    public static FileInputStream createFileInputStream(File datasourceFile) throws FileNotFoundException {
        // Opens the file by its absolute path; the caller must close the returned stream.
        return new FileInputStream(datasourceFile.getAbsolutePath());
    }

    public static Path getOutputFileFromTempFileProvider() throws IOException {
        // Temp file names start with "appendFileUpload-" and end with ".temp".
        return TempFileProvider.getInstance().getTempFile("appendFileUpload-", ".temp");
    }

    /**
     * Gives null, not an empty array, when the list or its tags are null; labels keep list order.
     */
    public static String[] getTags(TagListType tagListType) {
        return tagListType != null && tagListType.getTag() != null
                ? tagListType.getTag().stream().map(TagType::getLabel).toArray(String[]::new)
                : null;
    }

    /**
     * Same conversion for the v310 tag types.
     */
    public static String[] getTags(com.vallalor.loom.vizportal.restApi.v310.TagListType tagListType) {
        return tagListType != null && tagListType.getTag() != null
                ? tagListType.getTag().stream().map(com.vallalor.loom.vizportal.restApi.v310.TagType::getLabel).toArray(String[]::new)
                : null;
    }

    /**
     * Builds a v33 tag list with one tag per label, in array order. A null array throws
     * NullPointerException, and an empty array yields an empty list.
     */
    public static TagListType getTagListType(String[] flowTags) {
        TagListType tagListType = new TagListType();
        for (String tag : flowTags) {
            TagType tagType = new TagType();
            tagType.setLabel(tag);
            tagListType.getTag().add(tagType);
        }
        return tagListType;
    }

    /**
     * Null inputs count as empty. removeAll drops every occurrence found in the first array and
     * keeps order and duplicates otherwise. Example: first {"a","b"}, second {"b","c","c"} gives
     * {"c","c"}.
     */
    public static String[] getStringsOnlyInSecondArray(String[] firstArray, String[] secondArray) {
        List<String> initialArrayList = new ArrayList<>(Arrays.asList(ArrayUtils.nullToEmpty(firstArray)));
        List<String> currentArrayList = new ArrayList<>(Arrays.asList(ArrayUtils.nullToEmpty(secondArray)));

        // Remove strings from the second list that are present in the first list
        currentArrayList.removeAll(initialArrayList);

        return currentArrayList.toArray(new String[0]);
    }
}
