/*
 * Immutable Jackson-serialized wrapper around a list of data source descriptions; the constructor
 * parameter names its JSON property, so Jackson can also build this class from JSON.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.maestro.vizportal.restApi.v34.DataSourceType;

import java.util.List;

import javax.annotation.Nonnull;

public class GetDetailedDatasourcesResponse {

  @Nonnull @JsonProperty private final List<DataSourceType> datasources;

  public GetDetailedDatasourcesResponse(
      @JsonProperty("datasources") List<DataSourceType> datasources) {
    this.datasources = datasources;
  }

  @Nonnull
  public List<DataSourceType> getDatasources() {
    return datasources;
  }
}
