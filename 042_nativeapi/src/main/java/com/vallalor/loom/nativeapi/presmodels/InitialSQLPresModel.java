/*
 * Settings for initial SQL: support and visibility flags, the SQL text and its parameters, a
 * validation flag and a help link.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class InitialSQLPresModel extends BasePresentationModel {
    @JsonProperty("isSupported")
    public boolean isSupported;
    @JsonProperty("isInitialSqlVisible")
    public boolean isInitialSqlVisible;
    @JsonProperty("initialSql")
    public String initialSQL;
    /**
     * Typed as Object[], so Jackson maps each element to whatever JSON value it holds, such as a
     * string, number or map.
     */
    @JsonProperty("initialSqlParameters")
    public Object[] initialSQLParameters;
    @JsonProperty("doValidation")
    public boolean doValidation;
    @JsonProperty("learnMoreUri")
    public String learnMoreUri;
}
