/*
 * Identifies a semantic role by id and name, with optional server URL, site name and details URL.
 * Identity rests on id alone: two roles with the same id are equal and hash alike whatever their
 * other fields hold.
 */
package com.vallalor.loom.doc.fileformat.v2019_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public class SemanticRole {

  @JsonProperty("id")
  @Nonnull
  private String id;

  @JsonProperty("name")
  @Nonnull
  private String name;

  @JsonProperty("serverUrl")
  private String serverUrl;

  @JsonProperty("siteName")
  private String siteName;

  @JsonProperty("detailsUrl")
  private String detailsUrl;

  /**
   * Leaves the three optional fields null; the Nonnull marks on id and name are not checked here.
   */
  public SemanticRole(String id, String name) {
    this.id = id;
    this.name = name;
    this.serverUrl = null;
    this.siteName = null;
    this.detailsUrl = null;
  }

  /**
   * Jackson builds roles through this constructor, so JSON missing a key passes null for that
   * argument.
   */
  @JsonCreator
  public SemanticRole(@JsonProperty("id") String id, @JsonProperty("name") String name, @JsonProperty("serverUrl") String serverUrl, @JsonProperty("siteName") String siteName, @JsonProperty("detailsUrl") String detailsUrl) {
    this.id = id;
    this.name = name;
    this.serverUrl = serverUrl;
    this.siteName = siteName;
    this.detailsUrl = detailsUrl;
  }

  /**
   * This overload is picked only when the argument's static type is SemanticRole; collections and
   * maps call equals(Object) below.
   */
  public boolean equals(SemanticRole role) {
    return role != null && this.id != null && this.id.equals(role.id);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof SemanticRole)) {
      return false;
    }

    SemanticRole semanticRole = (SemanticRole) obj;
    // A role with a null id equals only itself, through the identity check above.
    return this.id != null && this.id.equals(semanticRole.getId());
  }

  @Override
  public int hashCode() {
    // Returns 0 for a null id, in line with id-only equality.
    return id != null ? id.hashCode() : 0;
  }

  public String getId() {
    return id;
  }

  public SemanticRole setId(String id) {
    this.id = id;
    return this;
  }

  public String getName() {
    return name;
  }

  public SemanticRole setName(String name) {
    this.name = name;
    return this;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public SemanticRole setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
    return this;
  }

  public String getSiteName() {
    return siteName;
  }

  public SemanticRole setSiteName(String siteName) {
    this.siteName = siteName;
    return this;
  }

  public String getDetailsUrl() {
    return detailsUrl;
  }

  public void setDetailsUrl(String detailsUrl) {
    this.detailsUrl = detailsUrl;
  }
}
