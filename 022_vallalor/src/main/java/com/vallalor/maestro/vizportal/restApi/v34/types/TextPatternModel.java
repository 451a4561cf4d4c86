/*
 * Converts a text pattern, a list of regular expressions, between contract and v34 types; both
 * directions map null to null.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.TextPatternType;
import com.vallalor.semantics.api.contract.name.TextPattern;

public class TextPatternModel
{
    public static TextPattern toTextPattern(TextPatternType type)
    {
        if (type == null)
        {
            return null;
        }
        return new TextPattern(type.getRegex());
    }

    public static TextPatternType toTextPatternType(TextPattern type)
    {
        if (type == null)
        {
            return null;
        }
        TextPatternType ret = new TextPatternType();
        // Each regex is appended to the REST object's list in the pattern's order.
        ret.getRegex().addAll(type.regexps);
        return ret;
    }
}
