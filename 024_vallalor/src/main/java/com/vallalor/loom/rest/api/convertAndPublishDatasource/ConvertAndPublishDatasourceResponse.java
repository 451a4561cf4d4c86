/*
 * Carries the result of a convert-and-publish datasource request as JSON: the published
 * datasource's name, URL and id, each exposed both as a public field and through a getter under
 * the same key.
 */
package com.vallalor.loom.rest.api.convertAndPublishDatasource;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The response from requesting to convert and then publish a datasource
 */
public class ConvertAndPublishDatasourceResponse {

  @JsonProperty("publishedDatasourceName")
  public String publishedDatasourceName;
  @JsonProperty("publishedDatasourceUrl")
  public String publishedDatasourceUrl;

  @JsonProperty(value = "publishedDatasourceId")
  public String publishedDatasourceId;

  /**
   * Every parameter is bound by its JSON key, so Jackson can build the response through this
   * constructor; arguments run name, URL, id, though the fields are assigned in a different order.
   */
  public ConvertAndPublishDatasourceResponse(@JsonProperty(value = "publishedDatasourceName") String publishedDatasourceName,
                                             @JsonProperty(value = "publishedDatasourceUrl") String publishedDatasourceUrl,
                                             @JsonProperty(value = "publishedDatasourceId") String publishedDatasourceId) {
    this.publishedDatasourceUrl = publishedDatasourceUrl;
    this.publishedDatasourceName = publishedDatasourceName;
    this.publishedDatasourceId = publishedDatasourceId;
  }

  public String getPublishedDatasourceName() {
    return publishedDatasourceName;
  }

  public String getPublishedDatasourceUrl() {
    return publishedDatasourceUrl;
  }

  public String getPublishedDatasourceId() {
    return publishedDatasourceId;
  }
}
