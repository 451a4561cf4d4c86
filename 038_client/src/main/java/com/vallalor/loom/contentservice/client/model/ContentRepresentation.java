/*
 * Holds a JSON payload with four properties, written by Jackson in this order: a free-form content
 * map and three lists of Long ids named owners, permissionSets and derivedPermissionSets. Each
 * property can be filled in three ways. A fluent method stores the given collection and returns
 * this for chaining. A put or add method creates an empty HashMap or ArrayList on first use and
 * then inserts into it. A plain setter replaces the field. Every property starts as null, and
 * getters return the stored collection itself, so equals, hashCode and toString read whatever it
 * currently contains.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

@JsonPropertyOrder({
  ContentRepresentation.JSON_PROPERTY_CONTENT,
  ContentRepresentation.JSON_PROPERTY_OWNERS,
  ContentRepresentation.JSON_PROPERTY_PERMISSION_SETS,
  ContentRepresentation.JSON_PROPERTY_DERIVED_PERMISSION_SETS
})
public class ContentRepresentation {
  public static final String JSON_PROPERTY_CONTENT = "content";
  // Stays null until content(), setContent or putContentItem runs; for equals, a null map and an
  // empty map are different values.
  private Map<String, Object> content = null;

  public static final String JSON_PROPERTY_OWNERS = "owners";
  private List<Long> owners = null;

  public static final String JSON_PROPERTY_PERMISSION_SETS = "permissionSets";
  private List<Long> permissionSets = null;

  public static final String JSON_PROPERTY_DERIVED_PERMISSION_SETS = "derivedPermissionSets";
  private List<Long> derivedPermissionSets = null;

  public ContentRepresentation content(Map<String, Object> content) {
    // Keeps the caller's map itself rather than a copy, so later changes the caller makes show up
    // here, and putContentItem writes into that same map.
    this.content = content;
    return this;
  }

  public ContentRepresentation putContentItem(String key, Object contentItem) {
    // On a fresh object the first putContentItem yields a one-entry HashMap; a second call with
    // the same key replaces the earlier value instead of adding an entry.
    if (this.content == null) {
      this.content = new HashMap<>();
    }
    this.content.put(key, contentItem);
    return this;
  }

   /**
   * Get content
   * @return content
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CONTENT)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public Map<String, Object> getContent() {
    return content;
  }

  public void setContent(Map<String, Object> content) {
    this.content = content;
  }

  public ContentRepresentation owners(List<Long> owners) {
    this.owners = owners;
    return this;
  }

  public ContentRepresentation addOwnersItem(Long ownersItem) {
    if (this.owners == null) {
      this.owners = new ArrayList<>();
    }
    // Appends without checking for duplicates, so calling addOwnersItem(7L) twice leaves [7, 7];
    // the same holds for the two other id lists.
    this.owners.add(ownersItem);
    return this;
  }

   /**
   * Get owners
   * @return owners
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_OWNERS)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public List<Long> getOwners() {
    return owners;
  }

  public void setOwners(List<Long> owners) {
    this.owners = owners;
  }

  public ContentRepresentation permissionSets(List<Long> permissionSets) {
    this.permissionSets = permissionSets;
    return this;
  }

  public ContentRepresentation addPermissionSetsItem(Long permissionSetsItem) {
    if (this.permissionSets == null) {
      this.permissionSets = new ArrayList<>();
    }
    this.permissionSets.add(permissionSetsItem);
    return this;
  }

   /**
   * Get permissionSets
   * @return permissionSets
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_PERMISSION_SETS)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public List<Long> getPermissionSets() {
    return permissionSets;
  }

  public void setPermissionSets(List<Long> permissionSets) {
    this.permissionSets = permissionSets;
  }

  public ContentRepresentation derivedPermissionSets(List<Long> derivedPermissionSets) {
    this.derivedPermissionSets = derivedPermissionSets;
    return this;
  }

  public ContentRepresentation addDerivedPermissionSetsItem(Long derivedPermissionSetsItem) {
    if (this.derivedPermissionSets == null) {
      this.derivedPermissionSets = new ArrayList<>();
    }
    this.derivedPermissionSets.add(derivedPermissionSetsItem);
    return this;
  }

   /**
   * Get derivedPermissionSets
   * @return derivedPermissionSets
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_DERIVED_PERMISSION_SETS)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public List<Long> getDerivedPermissionSets() {
    return derivedPermissionSets;
  }

  public void setDerivedPermissionSets(List<Long> derivedPermissionSets) {
    this.derivedPermissionSets = derivedPermissionSets;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so a subclass instance never equals a plain
    // ContentRepresentation, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ContentRepresentation contentRepresentation = (ContentRepresentation) o;
    // Objects.equals treats two nulls as equal but a null list and an empty list as different, so
    // an object never given owners differs from one given owners(new ArrayList<>()).
    return Objects.equals(this.content, contentRepresentation.content) &&
        Objects.equals(this.owners, contentRepresentation.owners) &&
        Objects.equals(this.permissionSets, contentRepresentation.permissionSets) &&
        Objects.equals(this.derivedPermissionSets, contentRepresentation.derivedPermissionSets);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects get equal hash codes;
    // adding to a stored collection later changes the hash of an object already placed in a
    // HashSet or used as a HashMap key.
    return Objects.hash(content, owners, permissionSets, derivedPermissionSets);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ContentRepresentation {\n");

    sb.append("    content: ").append(toIndentedString(content)).append("\n");
    sb.append("    owners: ").append(toIndentedString(owners)).append("\n");
    sb.append("    permissionSets: ").append(toIndentedString(permissionSets)).append("\n");
    sb.append("    derivedPermissionSets: ").append(toIndentedString(derivedPermissionSets)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null instead of throwing; otherwise every newline gains four
    // spaces, e.g. "a\nb" becomes "a\n    b", so multi-line values line up under their label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
