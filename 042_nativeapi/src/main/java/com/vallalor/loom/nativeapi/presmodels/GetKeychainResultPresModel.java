/*
 * Wraps an array of per-connection keychain entries under the key 'connectionKeychainInfoList'; a
 * null array is left out of the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetKeychainResultPresModel extends BasePresentationModel {
    @JsonProperty("connectionKeychainInfoList")
    public ConnectionKeychainInfoPresModel[] connectionKeychainInfos;
}
