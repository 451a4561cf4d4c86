package com.vallalor.loom.doc.fileformat.parameters;

/**
 * This class stores a {@link Parameter} that must evaluate to an Integer.
 */
public class IntParameter extends NonStringParameter<Integer> {

    public IntParameter(Integer val) {
        super(val, Integer.class);
    }

    public IntParameter(String parameter) {
        super(parameter, Integer.class);
    }

    @Override
    protected Integer convert(Object obj) {
        // Integer.valueOf throws NumberFormatException on text that is not a plain integer, such
        // as "1.5" or " 3".
        return Integer.valueOf(obj.toString());
    }

}
