/*
 * Wraps a single optional list of FieldValuesAdded entries under the JSON property
 * fieldValuesAdded. The list can be replaced whole with fieldValuesAdded or setFieldValuesAdded,
 * or grown one entry at a time with addFieldValuesAddedItem, which creates an ArrayList the first
 * time. equals, hashCode and toString all read only that list.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

@ApiModel(description = "Indicates the results of the dynamic metadata call, in particular which field values from the request were new in the index.")
@JsonPropertyOrder({
  DatasourceDynamicMetadataResponse.JSON_PROPERTY_FIELD_VALUES_ADDED
})
public class DatasourceDynamicMetadataResponse {
  public static final String JSON_PROPERTY_FIELD_VALUES_ADDED = "fieldValuesAdded";
  private List<FieldValuesAdded> fieldValuesAdded = null;

  public DatasourceDynamicMetadataResponse fieldValuesAdded(List<FieldValuesAdded> fieldValuesAdded) {
    // Keeps the caller's list itself, so later changes made through either reference are seen by
    // both.
    this.fieldValuesAdded = fieldValuesAdded;
    return this;
  }

  public DatasourceDynamicMetadataResponse addFieldValuesAddedItem(FieldValuesAdded fieldValuesAddedItem) {
    // On the first call the null field becomes a new ArrayList holding just the given item; later
    // calls append in call order and keep duplicates.
    if (this.fieldValuesAdded == null) {
      this.fieldValuesAdded = new ArrayList<>();
    }
    this.fieldValuesAdded.add(fieldValuesAddedItem);
    return this;
  }

   /**
   * A list of field values that were added to the index, by field
   * @return fieldValuesAdded
  **/
  @ApiModelProperty("A list of field values that were added to the index, by field")
  @JsonProperty(JSON_PROPERTY_FIELD_VALUES_ADDED)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public List<FieldValuesAdded> getFieldValuesAdded() {
    // Returns the live list, which is null if nothing ever set or added to it, so check for null
    // before iterating.
    return fieldValuesAdded;
  }

  public void setFieldValuesAdded(List<FieldValuesAdded> fieldValuesAdded) {
    this.fieldValuesAdded = fieldValuesAdded;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatasourceDynamicMetadataResponse datasourceDynamicMetadataResponse = (DatasourceDynamicMetadataResponse) o;
    // Two responses match only when both lists are null, or both hold equal elements in the same
    // order, since List.equals is order-sensitive.
    return Objects.equals(this.fieldValuesAdded, datasourceDynamicMetadataResponse.fieldValuesAdded);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldValuesAdded);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DatasourceDynamicMetadataResponse {\n");

    sb.append("    fieldValuesAdded: ").append(toIndentedString(fieldValuesAdded)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
