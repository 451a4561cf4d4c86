/*
 * Carries the result of a schema enumeration as a JSON object. With NON_NULL inclusion, a null
 * array is left out of the output entirely.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Output of schema enumeration
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SchemaEnumerationPresModel extends BasePresentationModel {
    /**
     * Serialized under the key connectionSchemas, not schemaInfos, so anything reading the JSON
     * must use that name.
     */
    public @JsonProperty("connectionSchemas") String[] schemaInfos;
}
