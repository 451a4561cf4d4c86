/*
 * Reads the accepted value of an upload response; Jackson fills the private field through its
 * @JsonProperty name.
 */
package com.vallalor.loom.dataCloud.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataCloudIngestJobDataUpload {


  @JsonProperty("accepted")
  private String accepted;

  public String getAccepted()
  {
    return accepted;
  }
}
