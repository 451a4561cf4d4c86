/*
 * Wraps a VendorC2CResponseEntity as the payload of the shared generic response type, and ignores
 * unknown JSON properties on read.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class VendorC2CResponse extends GenericResponseEntity<VendorC2CResponseEntity> {

  public VendorC2CResponse(VendorC2CResponseEntity data) {
    super(data, null);
  }

  /**
   * Jackson needs this no-argument constructor to create an instance before it fills in fields.
   */
  public VendorC2CResponse() {
    super();
  }
}
