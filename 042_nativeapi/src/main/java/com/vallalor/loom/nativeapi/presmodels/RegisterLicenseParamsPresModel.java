/*
 * Registration request whose only content is a string-to-string map of registration fields, left
 * out of the JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class RegisterLicenseParamsPresModel extends BasePresentationModel {
    @JsonProperty("registrationFields")
    public HashMap<String, String> registrationFields;
}
