package com.vallalor.loom.doc.fileformat.parameters;

/**
 * This class stores a parameter that must evaluate to a Boolean value.
 */
public class BoolParameter extends NonStringParameter<Boolean> {

    /**
     * Shared instances that hold a native value, so no evaluation is needed.
     */
    public static final BoolParameter TRUE = new BoolParameter(Boolean.TRUE);
    public static final BoolParameter FALSE = new BoolParameter(Boolean.FALSE);

    public BoolParameter(String parameter) {
        super(parameter, Boolean.class);

    }

    public BoolParameter(Boolean val) {
        super(val, Boolean.class);
    }

    @Override
    protected final Boolean convert(Object obj) {
        // parseBoolean gives true only for "true" in any case. Any other text, such as "yes" or
        // "1", becomes false rather than an error.
        return Boolean.parseBoolean(obj.toString());
    }

}
