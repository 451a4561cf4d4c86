/*
 * Mutable Lombok data holder for a user's string identifiers, name and role name, created through
 * the builder or either constructor, with generated accessors, equals, hashCode and toString.
 */
package com.cyralor.onerx.auth.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@EqualsAndHashCode
@ToString
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AuthenticatedUser {

  private String userId;
  private String vendorId;
  private String vendorUid;
  private String roleId;
  private String doctorId;
  private String name;
  private String roleName;
}
