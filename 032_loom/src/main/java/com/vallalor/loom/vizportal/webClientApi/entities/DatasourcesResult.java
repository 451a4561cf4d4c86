/*
 * Jackson binding for the "result" object of a datasources response, holding its "datasources"
 * array as a list of DatasourceItem while skipping unknown members.
 */
package com.vallalor.loom.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasourcesResult {
    /**
     * Stays null when the JSON has no datasources member.
     */
    @JsonProperty("datasources")
    private List<DatasourceItem> datasources ;

    public List<DatasourceItem> getDatasources() {
        return datasources;
    }
    public void setDatasources(List<DatasourceItem> datasources) {
        this.datasources = datasources;
    }
}
