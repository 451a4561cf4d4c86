/*
 * Jackson-mapped Lombok holder that adds a client user id to the client id and API key, with
 * constructors but no builder.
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
public class NewClientUserSession {

  /**
   * The JSON keys clientId and clientUserId map onto vendorId and vendorUserId, and the all-args
   * constructor takes the fields in declaration order.
   */
  @JsonProperty("clientId")
  private String vendorId;

  @JsonProperty("clientUserId")
  private String vendorUserId;

  @JsonProperty("clientApiKey")
  private String clientApiKey;
}
