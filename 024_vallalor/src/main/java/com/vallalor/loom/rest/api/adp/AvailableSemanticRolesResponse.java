/*
 * Response holder carrying built-in semantic role categories, one custom category and an error,
 * filled through setters that each return this for chaining.
 */
package com.vallalor.loom.rest.api.adp;

import com.vallalor.loom.semanticservice.MaestroSemanticRoleCategory;

import java.util.List;

public class AvailableSemanticRolesResponse {
  public List<MaestroSemanticRoleCategory> builtIn;
  public MaestroSemanticRoleCategory custom;
  /**
   * Fully qualified so that Error means the rest API type; in this package the bare name would
   * resolve to java.lang.Error. No getter exists, so readers use the public field.
   */
  public com.vallalor.loom.rest.api.Error error;

  public MaestroSemanticRoleCategory getCustom() {
    return custom;
  }

  public AvailableSemanticRolesResponse setCustom(MaestroSemanticRoleCategory custom) {
    this.custom = custom;
    return this;
  }

  public List<MaestroSemanticRoleCategory> getBuiltIn() {
    return builtIn;
  }

  public AvailableSemanticRolesResponse setBuiltIn(List<MaestroSemanticRoleCategory> builtIn) {
    this.builtIn = builtIn;
    return this;
  }

  public AvailableSemanticRolesResponse setError(com.vallalor.loom.rest.api.Error error) {
    this.error = error;
    return this;
  }
}
