/*
 * Adds nothing to ParameterSerializer; LoomJacksonSerializers returns the shared INSTANCE for
 * FileParameter values.
 */
package com.vallalor.loom.doc.serialization;

import com.vallalor.loom.doc.fileformat.parameters.FileParameter;

public class FileParameterSerializer extends ParameterSerializer<FileParameter> {
    public static final FileParameterSerializer INSTANCE = new FileParameterSerializer();
}
