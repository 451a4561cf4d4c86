/*
 * Holds the four nullable fields of a content draft and maps them to and from JSON under fixed
 * property names. Fields can be set through the chaining methods, which return the same instance,
 * or through plain bean setters. Value equality, hashing and a multi-line text form all cover
 * exactly these four fields.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/** Content draft model. */
@JsonPropertyOrder({
  // Serialized keys always appear in this order: luid, parentLuid, contentType, isPublished.
  AffinityDraft.JSON_PROPERTY_LUID,
  AffinityDraft.JSON_PROPERTY_PARENT_LUID,
  AffinityDraft.JSON_PROPERTY_CONTENT_TYPE,
  AffinityDraft.JSON_PROPERTY_IS_PUBLISHED
})
public class AffinityDraft {
  // These constants name both the JSON key and the property order above, so renaming a key means
  // changing only the constant.
  public static final String JSON_PROPERTY_LUID = "luid";
  private String luid;

  public static final String JSON_PROPERTY_PARENT_LUID = "parentLuid";
  private String parentLuid;

  public static final String JSON_PROPERTY_CONTENT_TYPE = "contentType";
  private String contentType;

  public static final String JSON_PROPERTY_IS_PUBLISHED = "isPublished";
  // The boxed Boolean keeps "not set" (null) apart from false.
  private Boolean isPublished;

  public AffinityDraft() {}

  // Chaining setter, so draft.luid(a).parentLuid(b) sets both fields on one object.
  public AffinityDraft luid(String luid) {

    this.luid = luid;
    return this;
  }

  /**
   * Get luid
   *
   * @return luid
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_LUID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getLuid() {
    return luid;
  }

  public void setLuid(String luid) {
    this.luid = luid;
  }

  public AffinityDraft parentLuid(String parentLuid) {

    this.parentLuid = parentLuid;
    return this;
  }

  /**
   * Get parentLuid
   *
   * @return parentLuid
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_PARENT_LUID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getParentLuid() {
    return parentLuid;
  }

  public void setParentLuid(String parentLuid) {
    this.parentLuid = parentLuid;
  }

  public AffinityDraft contentType(String contentType) {

    this.contentType = contentType;
    return this;
  }

  /**
   * Get contentType
   *
   * @return contentType
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CONTENT_TYPE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public AffinityDraft isPublished(Boolean isPublished) {

    this.isPublished = isPublished;
    return this;
  }

  /**
   * Get isPublished
   *
   * @return isPublished
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_IS_PUBLISHED)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public Boolean getIsPublished() {
    return isPublished;
  }

  public void setIsPublished(Boolean isPublished) {
    this.isPublished = isPublished;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // AffinityDraft.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AffinityDraft affinityDraft = (AffinityDraft) o;
    return Objects.equals(this.luid, affinityDraft.luid)
        && Objects.equals(this.parentLuid, affinityDraft.parentLuid)
        && Objects.equals(this.contentType, affinityDraft.contentType)
        && Objects.equals(this.isPublished, affinityDraft.isPublished);
  }

  @Override
  public int hashCode() {
    // This hashes the same four fields that equals compares, so equal drafts always hash alike.
    return Objects.hash(luid, parentLuid, contentType, isPublished);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AffinityDraft {\n");
    sb.append("    luid: ").append(toIndentedString(luid)).append("\n");
    sb.append("    parentLuid: ").append(toIndentedString(parentLuid)).append("\n");
    sb.append("    contentType: ").append(toIndentedString(contentType)).append("\n");
    sb.append("    isPublished: ").append(toIndentedString(isPublished)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as "null" instead of throwing, and each inner newline gains four spaces,
    // so "a\nb" becomes "a\n    b".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
