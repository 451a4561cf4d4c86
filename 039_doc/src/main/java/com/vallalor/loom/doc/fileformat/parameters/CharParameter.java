package com.vallalor.loom.doc.fileformat.parameters;

import org.apache.commons.lang3.StringUtils;

/**
 * This class stores a {@link Parameter} that must evaluate to a Char data type.
 */
public class CharParameter extends Parameter<Character> {

    public CharParameter(String parameter) {
        super(parameter);
    }


    @Override
    public Character getValue(ParameterScope parameterScope) {
        return getValue(parameterScope, true);
    }


    @Override
    public Character getValue(ParameterScope parameterScope, boolean escape) {
        String retVal = evaluate(parameterScope, escape);
        // A null or empty evaluation gives null. Otherwise only the first character is kept, so
        // "abc" becomes 'a'.
        if (StringUtils.isEmpty(retVal))
            return null;
        else
            return retVal.charAt(0);
    }
}
