/*
 * A string parameter whose getValue goes through the inherited evaluate, with the single-argument
 * form defaulting replacement to true.
 */
package com.vallalor.loom.doc.fileformat.parameters;

public class StringParameter extends Parameter<String> {

    public StringParameter(String parameter) {
        super(parameter);
    }

    @Override
    public final String getValue(ParameterScope parameterScope) {
        return getValue(parameterScope,true);
    }

    @Override
    public final String getValue(ParameterScope parameterScope, boolean replace) {
        return evaluate(parameterScope, replace);
    }

    public final boolean isParameterized(ParameterScope parameterScope) {
        // Counts as parameterized when the parser finds at least one parameter reference in the
        // raw string for this scope.
        return ParameterExpressionParser.getParameterReferences(parameter, parameterScope).size() > 0;
    }
}
