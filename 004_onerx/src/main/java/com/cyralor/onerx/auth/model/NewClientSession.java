/*
 * Jackson-mapped Lombok pair of client id and API key, with no-args and all-args constructors but
 * no builder.
 */
package com.cyralor.onerx.auth.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@EqualsAndHashCode
@ToString
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewClientSession {

  /**
   * The JSON key clientId maps onto the field vendorId.
   */
  @JsonProperty("clientId")
  private String vendorId;

  @JsonProperty("clientApiKey")
  private String clientApiKey;
}
