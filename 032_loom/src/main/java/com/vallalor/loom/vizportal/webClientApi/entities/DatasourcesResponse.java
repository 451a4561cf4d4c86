/*
 * Jackson binding for a datasources response: the JSON object's "result" member is read into a
 * DatasourcesResult, and any other members are ignored instead of failing the parse.
 */
package com.vallalor.loom.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * data binding for a datasources response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasourcesResponse {

    @JsonProperty("result")
    private DatasourcesResult datasourcesResult;

    public DatasourcesResult getDatasourcesResult() { return datasourcesResult; }
    public void setDatasourcesResult(DatasourcesResult value) { datasourcesResult = value; }


}
