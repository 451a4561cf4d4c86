/*
 * Applies the shared Parameter serialization to StringParameter: the native value is written as a
 * JSON string, or null.
 */
package com.vallalor.loom.doc.serialization;

import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public final class StringParameterSerializer extends ParameterSerializer<StringParameter> {

    public static final StringParameterSerializer INSTANCE = new StringParameterSerializer();
}
