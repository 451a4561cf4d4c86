package com.vallalor.loom.doc.fileformat.parameters;

import java.io.File;

/**
 * This class stores a {@link Parameter} that must evaluate to a File data type.
 */
public class FileParameter extends Parameter<File> {

    public FileParameter(String parameter) {
        super(parameter);
    }

    public FileParameter(File parameter) {
        // Only the path text is stored, so a new File is built on each getValue.
        super(parameter.getPath());
    }

    @Override
    public File getValue(ParameterScope parameterScope) {
        return getValue(parameterScope, true);
    }


    @Override
    public File getValue(ParameterScope parameterScope, boolean escape) {
        String retVal = evaluate(parameterScope, escape);
        // Only null maps to null. An empty string still becomes new File("").
        if (retVal == null)
            return null;
        else
            return new File(retVal);
    }
}
