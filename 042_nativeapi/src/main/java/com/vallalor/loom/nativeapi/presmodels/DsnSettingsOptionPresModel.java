/*
 * Flat set of DSN connection settings, all held as strings, including the port, so Jackson passes
 * them through with no numeric conversion.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DsnSettingsOptionPresModel  extends BasePresentationModel {
    @JsonProperty("dsnName")
    public String dsnName;

    @JsonProperty("dsnDriver")
    public String dsnDriver;

    @JsonProperty("dsnServer")
    public String dsnServer;

    @JsonProperty("dsnPort")
    public String dsnPort;

    @JsonProperty("dsnDatabase")
    public String dsnDatabase;

    @JsonProperty("dsnUsername")
    public String dsnUsername;

    /**
     * Written to JSON whenever it is non-null, like every other field here.
     */
    @JsonProperty("dsnPassword")
    public String dsnPassword;
}
