/*
 * Wraps a parameter string whose value is worked out at lookup time: legacy evaluation is tried
 * first, and only a null result passes the string to ParameterExpressionParser. The
 * single-argument getValue defaults replacement to true.
 */
package com.vallalor.loom.doc.fileformat.parameters;

/*
    Supports evaluation of basic operations on a string parameter.
 */
public class StringExpressionParameter extends Parameter<String> {

    public StringExpressionParameter(String parameter) {
        super(parameter);
    }

    @Override
    public final String getValue(ParameterScope parameterScope) {
        return getValue(parameterScope, true);
    }

    @Override
    public final String getValue(ParameterScope parameterScope, boolean replaceParameters) {
        return evaluate(parameterScope, replaceParameters);
    }

    // Legacy evaluation takes precedence over expression evaluation.
    @Override
    protected final String evaluate(ParameterScope parameterScope, boolean replace) {
        String legacyEvaluation = legacyEvaluate(parameterScope);
        if (legacyEvaluation != null) {
            return legacyEvaluation;
        }

        // Reached only when legacyEvaluate returns null; the replace flag is passed to the parser
        // unchanged.
        return ParameterExpressionParser.evaluateExpressionParameter(parameter, parameterScope, replace);
    }
}
