package com.vallalor.loom.lang.validation;

import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;

import java.io.File;
import java.util.List;

/**
 * An interface to be implemented by compilers that read in .tde/.tds files as inputs.  Those are the types of file that
 * can ALSO be .hyper files.
 *
 * Interface is used to be able to check whether we should skip multiple outputs to same file checks.
 *
 * T is a type of object that the compiler needs to pass to the implementation to be able to decide whether the check
 * should be skipped or not.
 */
public interface OutputtableFileTypeInputValidator<T> {
    // Collects list of files configured as inputs for tdeInput and tdsInput node properties of the given node.
    List<File> collectLocalFileInputsOfOutputtableTypes(final T node) throws InvalidPrepParameterException;
}
