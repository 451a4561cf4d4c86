package com.vallalor.loom.lang.validation;

import com.vallalor.loom.doc.exceptions.LoomIOException;

/**
 * An interface to be implemented by operations that write out to local files.
 *
 * Interface is used to be able to check for whether the writing operation might overwrite an output file.
 *
 * T is a type of object that the compiler needs to pass to the implementation to be able to decide whether there is a
 * conflict.
 */
public interface LocalFileOutputValidator<T> {
    boolean overwritesExistingFile(T internalResults);

    /**
     * This function returns the string of the output file path to be used to prevent multiple nodes from outputting to
     * the same file path.
     *
     * @param internalResults is the helper class with multiple utility functions used to get the output file path
     *                        and check if multiple nodes are outputting to the same path.
     * @return a string of the output file's path. It should give the output file's actual absolute path for relative
     * path by combining it with the workflow's location.
     */
    String getFileOutputIdentifier(T internalResults) throws LoomIOException;
}
