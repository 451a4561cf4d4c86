/*
 * Parameters for refreshing a data source: its name, its XML content as one string under
 * datasourceXmlContent, and a string map of connection attributes.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class RefreshDatasourceParamsPresModel extends BasePresentationModel {
    @JsonProperty("datasource")
    public String datasourceName;
    @JsonProperty("datasourceXmlContent")
    public String datasourceXml;
    @JsonProperty("connectionAttrs")
    public HashMap<String, String> connectionAttributes;
}
