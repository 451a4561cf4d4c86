/*
 * Substitutes parameter references in raw text by looking them up in a ParameterScope. References
 * in angle brackets are replaced by the value the scope looks up. References in square brackets
 * inside calculation expressions are replaced by the definition's current value, which is quoted
 * when the parameter type is string. A reference the scope cannot resolve stays as written, and
 * escape=false returns the text unchanged. Static helpers also recognise and strip legacy {..}
 * wrappers and escaped {{..}} values.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse a string that may or may not contain parameter GUIDs of the form:
 * <p>
 * <tt>&lt;Parameters.ad441c88-2014-483a-810c-b92be6f3056b&gt;</tt>
 * <p>
 * These parameter Guids are looked up in a {@link ParameterScope} and replaced by their values.
 * Expressions may also reference parameters in square brackets, which are replaced by the
 * parameter's current value (quoted for string parameters).
 */
public class ParameterExpressionParser {

    /**
     * Matches [Parameters.<uuid>] in either letter case; the lookarounds reject doubled brackets,
     * so [[Parameters.<uuid>]] stays literal.
     */
    private static final Pattern EXPRESSION_PARAMETER_PATTERN = Pattern
            .compile("(?<!\\[)\\[(Parameters\\.[0-9A-F]{8}-[0-9A-F]{4}-4[0-9A-F]{3}-[89AB][0-9A-F]{3}-[0-9A-F]{12})](?!])",
                     Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Same uuid shape in angle brackets; a doubled form such as <<Parameters.<uuid>>> is not
     * matched.
     */
    private static final Pattern PARAMETER_PATTERN = Pattern.compile("(?<!<)<(Parameters\\.[0-9A-F]{8}-[0-9A-F]{4}-4[0-9A-F]{3}-[89AB][0-9A-F]{3}-[0-9A-F]{12})>(?!>)",
                                                                            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Needs at least three characters, so "{x}" qualifies but "{}" does not.
     */
    public static boolean isLegacyParameter(String rawExpression) {
        return rawExpression != null &&
                rawExpression.length() > 2 &&
                rawExpression.charAt(0) == '{' &&
                rawExpression.charAt(rawExpression.length() - 1) == '}';
    }

    /**
     * Callers must check isLegacyParameter first, because the assert only runs when assertions are
     * enabled; "{x}" becomes "x".
     */
    public static String unwrapParameter(String rawExpression) {
        assert (isLegacyParameter(rawExpression));
        return rawExpression.substring(1, rawExpression.length() - 1);
    }

    public static boolean isEscapedBracketedValue(String rawExpression) {
        return rawExpression != null &&
                rawExpression.startsWith("{{") &&
                rawExpression.endsWith("}}");
    }

    /**
     * Only the outer pair is removed, so "{{x}}" becomes "{x}".
     */
    public static String unescapeBracketedValue(String rawExpression) {
        assert (isEscapedBracketedValue(rawExpression));
        return rawExpression.substring(1, rawExpression.length() - 1);
    }

    public static String evaluateParameter(String rawExpression, ParameterScope parameterScope, boolean escape) {
        if (rawExpression == null)
            return null;
        if (!escape)
            return rawExpression;

        Matcher matcher = PARAMETER_PATTERN.matcher(rawExpression);
        String replacementValue;
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String subsequence = matcher.group();
            // Strips the brackets and the "Parameters." prefix to leave the bare GUID, so
            // <Parameters.G> becomes G.
            String parameterGuid = subsequence.substring(1, subsequence.length() - 1).replace("Parameters.", "");
            String parameterValue = parameterScope.lookupParameter(parameterGuid);
            // An unknown GUID keeps its original reference text instead of becoming empty.
            replacementValue = parameterValue != null ? parameterValue : subsequence;
            // quoteReplacement stops any $ or \ in the value from being read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacementValue));
        }

        // Copies the text after the last match; without it the tail of the input would be lost.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Get a set of parameter guids that are referenced in the provided raw text,
     * and can be found by the provided ParameterScope
     */
    protected static Set<String> getParameterReferences(String rawExpression, ParameterScope parameterScope) {
        Set<String> parametersUsed = new HashSet<>();

        // Null or empty text yields an empty set, not null.
        if (Strings.isNullOrEmpty(rawExpression))
            return parametersUsed;

        Matcher matcher = PARAMETER_PATTERN.matcher(rawExpression);
        if (matcher.groupCount() == 0)
            return parametersUsed;

        while (matcher.find()) {
            String subsequence = matcher.group();
            String parameterGuid = subsequence.substring(1, subsequence.length() - 1).replace("Parameters.", "");
            String parameterValue = parameterScope.lookupParameter(parameterGuid);
            // Only GUIDs that resolve to a non-null value are reported; the set collapses repeated
            // references.
            if (parameterValue != null)
                parametersUsed.add(parameterGuid);
        }

        return parametersUsed;
    }

    /**
     * Same flow as evaluateParameter, but for square-bracket references, and it uses the full
     * parameter definition so that it can check the type.
     */
    public static String evaluateExpressionParameter(String rawExpression, ParameterScope parameterScope, boolean escape) {
        if (rawExpression == null)
            return null;
        if (!escape)
            return rawExpression;

        Matcher matcher = EXPRESSION_PARAMETER_PATTERN.matcher(rawExpression);
        StringBuffer sb = new StringBuffer();
        String replacementValue;

        while (matcher.find()) {
            String subsequence = matcher.group();
            String parameterGuid = subsequence.substring(1, subsequence.length() - 1).replace("Parameters.", "");
            ParameterDefinition parameterDefinition = parameterScope.lookupParameterDefinition(parameterGuid);
            if (parameterDefinition != null) {
                // The type test ignores case. A string value ab"c becomes the literal "ab""c",
                // while other types are inserted as is.
                if (parameterDefinition.type.equalsIgnoreCase("string"))
                    replacementValue = "\"" + escapeStringLiteral(parameterDefinition.getCurrentValue()) + "\"";
                else
                    replacementValue = parameterDefinition.getCurrentValue();
            } else {
                // An unresolved reference is kept verbatim.
                replacementValue = subsequence;
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacementValue));
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String escapeStringLiteral(String value) {
        if (value == null)
            return null;
        // The calculation language doubles a quote inside a quoted string; a backslash is literal.
        return value.replace("\"", "\"\"");
    }

}
