/*
 * Carries a pharmacy order id, an agent number and an audio upload URL, which Jackson serializes
 * under the same JSON names as the fields.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString(of = "pharmacyOrderId")
public class VendorC2CRequest {

  @JsonProperty("pharmacyOrderId")
  private String pharmacyOrderId;
  @JsonProperty("agentNumber")
  private String agentNumber;
  @JsonProperty("audioUploadUrl")
  private String audioUploadUrl;

  public VendorC2CRequest(String pharmacyOrderId, String agentNumber, String audioUploadUrl) {
    this.pharmacyOrderId = pharmacyOrderId;
    this.agentNumber = agentNumber;
    this.audioUploadUrl = audioUploadUrl;
  }

  public VendorC2CRequest() {
  }
}
