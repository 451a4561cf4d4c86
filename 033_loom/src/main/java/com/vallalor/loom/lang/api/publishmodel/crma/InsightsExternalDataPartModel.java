/*
 * Mutable request body for one part of an external data upload. It is filled through setters and
 * written with the capitalised JSON keys DataFile, InsightsExternalDataId and PartNumber.
 */
package com.vallalor.loom.lang.api.publishmodel.crma;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyRequestModel;

public final class InsightsExternalDataPartModel extends PublishToThirdPartyRequestModel {

  public String getEncodedDataFile() {
    return encodedDataFile;
  }

  public void setEncodedDataFile(String encodedDataFile) {
    this.encodedDataFile = encodedDataFile;
  }

  public String getInsightsExternalDataId() {
    return insightsExternalDataId;
  }

  public void setInsightsExternalDataId(String insightsExternalDataId) {
    this.insightsExternalDataId = insightsExternalDataId;
  }

  public Integer getPartNumber() {
    return PartNumber;
  }

  public void setPartNumber(Integer partNumber) {
    PartNumber = partNumber;
  }

  /**
   * Holds the part's data file content as a string that is already encoded, since this class does
   * no encoding itself.
   */
  @JsonProperty(value = "DataFile")
  private String encodedDataFile;

  @JsonProperty(value = "InsightsExternalDataId")
  private String insightsExternalDataId;

  /**
   * Boxed so that an unset part number stays null instead of defaulting to zero.
   */
  @JsonProperty(value = "PartNumber")
  private Integer PartNumber;
}
