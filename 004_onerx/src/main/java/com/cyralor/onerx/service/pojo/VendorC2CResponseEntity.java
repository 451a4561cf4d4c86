/*
 * Holds the order id and uuid returned for a C2C call, read from JSON with unknown properties
 * ignored.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class VendorC2CResponseEntity {

  @JsonProperty("pharmacyOrderId")
  private String pharmacyOrderId;
  @JsonProperty("uuid")
  private String uuid;

  public VendorC2CResponseEntity(String pharmacyOrderId, String uuid) {
    this.pharmacyOrderId = pharmacyOrderId;
    this.uuid = uuid;
  }

  /**
   * Jackson uses this no-argument constructor to create an instance, then sets its fields through
   * the Lombok setters.
   */
  public VendorC2CResponseEntity() {
  }
}
