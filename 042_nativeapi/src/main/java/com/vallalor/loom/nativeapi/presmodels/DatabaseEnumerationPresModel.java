/*
 * Jackson data holder for a string array of database entries; a null array is left out of the
 * written JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DatabaseEnumerationPresModel  extends BasePresentationModel {
    @JsonProperty("connectionDatabases")
    public String[] databaseInfos;
}
