/*
 * Holds the settings of one alias (its name, an optional filter, routing values and two flags) and
 * maps them to JSON under fixed names. Each field can be set through a chaining method that
 * returns this or through a bean setter. All fields may be null. equals, hashCode and toString
 * each cover all six fields.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/** Metadata for an alias. */
@JsonPropertyOrder({
  // Serialized keys always follow this order: alias, filter, indexRouting, searchRouting, hidden,
  // fragment.
  AliasMetadata.JSON_PROPERTY_ALIAS,
  AliasMetadata.JSON_PROPERTY_FILTER,
  AliasMetadata.JSON_PROPERTY_INDEX_ROUTING,
  AliasMetadata.JSON_PROPERTY_SEARCH_ROUTING,
  AliasMetadata.JSON_PROPERTY_HIDDEN,
  AliasMetadata.JSON_PROPERTY_FRAGMENT
})
public class AliasMetadata {
  public static final String JSON_PROPERTY_ALIAS = "alias";
  private String alias;

  public static final String JSON_PROPERTY_FILTER = "filter";
  // Declared as Object, so the filter can hold any JSON shape; a Map or a tree node is typical
  // when the mapper reads it.
  private Object filter;

  public static final String JSON_PROPERTY_INDEX_ROUTING = "indexRouting";
  private String indexRouting;

  public static final String JSON_PROPERTY_SEARCH_ROUTING = "searchRouting";
  // Kept apart from indexRouting, so the two routing values can differ or be set one without the
  // other.
  private String searchRouting;

  public static final String JSON_PROPERTY_HIDDEN = "hidden";
  // Boxed, so null means unset rather than false.
  private Boolean hidden;

  public static final String JSON_PROPERTY_FRAGMENT = "fragment";
  // Boxed like hidden, so it also has three states: true, false and null.
  private Boolean fragment;

  public AliasMetadata() {}

  public AliasMetadata alias(String alias) {

    this.alias = alias;
    return this;
  }

  /**
   * Name of the alias.
   *
   * @return alias
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_ALIAS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  // Stores the given object as is, so whatever type is passed is what gets serialized and
  // compared.
  public AliasMetadata filter(Object filter) {

    this.filter = filter;
    return this;
  }

  /**
   * An optional filter that can be set to filter query results within an alias.
   *
   * @return filter
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_FILTER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public Object getFilter() {
    return filter;
  }

  public void setFilter(Object filter) {
    this.filter = filter;
  }

  public AliasMetadata indexRouting(String indexRouting) {

    this.indexRouting = indexRouting;
    return this;
  }

  /**
   * Get indexRouting
   *
   * @return indexRouting
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_INDEX_ROUTING)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getIndexRouting() {
    return indexRouting;
  }

  public void setIndexRouting(String indexRouting) {
    this.indexRouting = indexRouting;
  }

  public AliasMetadata searchRouting(String searchRouting) {

    this.searchRouting = searchRouting;
    return this;
  }

  /**
   * Get searchRouting
   *
   * @return searchRouting
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_SEARCH_ROUTING)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getSearchRouting() {
    return searchRouting;
  }

  public void setSearchRouting(String searchRouting) {
    this.searchRouting = searchRouting;
  }

  public AliasMetadata hidden(Boolean hidden) {

    this.hidden = hidden;
    return this;
  }

  /**
   * Indicates whether the alias is hidden or not.
   *
   * @return hidden
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_HIDDEN)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public Boolean getHidden() {
    return hidden;
  }

  public void setHidden(Boolean hidden) {
    this.hidden = hidden;
  }

  public AliasMetadata fragment(Boolean fragment) {

    this.fragment = fragment;
    return this;
  }

  /**
   * Get fragment
   *
   * @return fragment
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_FRAGMENT)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public Boolean getFragment() {
    return fragment;
  }

  public void setFragment(Boolean fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact-class test keeps equals symmetric, since no subclass instance can match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AliasMetadata aliasMetadata = (AliasMetadata) o;
    // Filter equality relies on the filter object's own equals, so two maps with the same entries
    // compare equal, but two objects whose type uses identity equality do not.
    return Objects.equals(this.alias, aliasMetadata.alias)
        && Objects.equals(this.filter, aliasMetadata.filter)
        && Objects.equals(this.indexRouting, aliasMetadata.indexRouting)
        && Objects.equals(this.searchRouting, aliasMetadata.searchRouting)
        && Objects.equals(this.hidden, aliasMetadata.hidden)
        && Objects.equals(this.fragment, aliasMetadata.fragment);
  }

  @Override
  public int hashCode() {
    // The hash uses the same six fields as equals, in the same order, so equal objects give equal
    // hashes.
    return Objects.hash(alias, filter, indexRouting, searchRouting, hidden, fragment);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The output puts one field per line, each indented four spaces, inside "class AliasMetadata {
    // ... }".
    sb.append("class AliasMetadata {\n");
    sb.append("    alias: ").append(toIndentedString(alias)).append("\n");
    sb.append("    filter: ").append(toIndentedString(filter)).append("\n");
    sb.append("    indexRouting: ").append(toIndentedString(indexRouting)).append("\n");
    sb.append("    searchRouting: ").append(toIndentedString(searchRouting)).append("\n");
    sb.append("    hidden: ").append(toIndentedString(hidden)).append("\n");
    sb.append("    fragment: ").append(toIndentedString(fragment)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text "null" rather than failing, and nested multi-line values
    // keep their indentation.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
