/*
 * Jackson-mapped Lombok data holder for a role's numeric id, name and description, with builder,
 * both constructors, accessors, equals and toString.
 */
package com.cyralor.onerx.auth.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Builder
@EqualsAndHashCode
@ToString
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AuthenticationRole {

  /**
   * If roleId is absent from the JSON, the int field keeps its default of 0.
   */
  @JsonProperty("roleId")
  private int roleId;

  @JsonProperty("roleName")
  private String roleName;

  @JsonProperty("roleDescription")
  private String roleDescription;
}
