/*
 * Applies the shared Parameter serialization to StringExpressionParameter: the native value is
 * written as a JSON string, or as null.
 */
package com.vallalor.loom.doc.serialization;

import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;

public final class StringExpressionParameterSerializer
        extends ParameterSerializer<StringExpressionParameter> {

    public static final StringExpressionParameterSerializer INSTANCE =
            new StringExpressionParameterSerializer();
}
