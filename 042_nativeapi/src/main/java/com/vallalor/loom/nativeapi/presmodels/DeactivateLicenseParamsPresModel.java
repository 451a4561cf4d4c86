/*
 * Request body naming the product key to deactivate; when productKey is null, the written JSON is
 * an empty object.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeactivateLicenseParamsPresModel extends BasePresentationModel {
    @JsonProperty("productKey")
    public String productKey;
}
