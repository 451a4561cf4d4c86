package com.vallalor.loom.doc.fileformat.parameters;

import java.util.Objects;

/**
 * A document value that may refer to flow parameters. The raw text ({@link #getNativeParameter()})
 * is what the document stores; {@link #getValue(ParameterScope)} resolves the references against a
 * {@link ParameterScope} and converts the result to T. Raw text forms:
 * <ul>
 *   <li>{@code {{text}}}: an escaped literal, read as {@code {text}};</li>
 *   <li>{@code {name}}: a legacy reference to the parameter called name;</li>
 *   <li>anything else, with {@code <Parameters.guid>} references replaced by their current values.</li>
 * </ul>
 *
 * @param <T> the type the parameter evaluates to
 */
public abstract class Parameter<T> {
    protected final String parameter;

    protected Parameter(String parameter) {
        this.parameter = parameter;
    }

    public abstract T getValue(ParameterScope parameterScope);

    /**
     * @param replace false returns the raw text unresolved (converted to T)
     */
    public abstract T getValue(ParameterScope parameterScope, boolean replace);

    /**
     * The raw text as stored in the document, references unresolved.
     */
    public String getNativeParameter() {
        return parameter;
    }

    /**
     * Resolves the raw text: an escaped or legacy value first, else the parameter references.
     */
    protected String evaluate(ParameterScope parameterScope, boolean replace) {
        if (replace) {
            String legacyEvaluation = legacyEvaluate(parameterScope);
            if (legacyEvaluation != null) {
                return legacyEvaluation;
            }
        }
        return ParameterExpressionParser.evaluateParameter(parameter, parameterScope, replace);
    }

    /**
     * The value of an escaped literal ({@code {{x}}} gives {@code {x}}) or of a legacy
     * {@code {name}} reference that the scope knows; null otherwise.
     */
    protected final String legacyEvaluate(ParameterScope parameterScope) {
        if (ParameterExpressionParser.isEscapedBracketedValue(parameter)) {
            return ParameterExpressionParser.unescapeBracketedValue(parameter);
        }
        if (ParameterExpressionParser.isLegacyParameter(parameter)) {
            return parameterScope.lookupParameter(ParameterExpressionParser.unwrapParameter(parameter));
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return Objects.equals(parameter, ((Parameter<?>) obj).parameter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), parameter);
    }

    @Override
    public String toString() {
        return String.valueOf(parameter);
    }
}
