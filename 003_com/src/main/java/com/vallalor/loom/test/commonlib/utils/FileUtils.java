/*
 * Resolves a classpath resource to a File, and throws IllegalStateException from checkState when
 * the class loader cannot find it.
 */
package com.vallalor.loom.test.commonlib.utils;

import com.google.common.base.Preconditions;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class FileUtils {
    public static File getResource(String fileName) {

        ClassLoader cl = FileUtils.class.getClassLoader();
        URL result = cl.getResource(fileName);
        try {
            Preconditions.checkState(result != null, "The resource file doesn't exist" + fileName);
            // toURI().getPath() decodes percent escapes, so a path containing spaces resolves
            // correctly.
            return new File(result.toURI().getPath());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
