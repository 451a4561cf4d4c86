/*
 * Holds an insights response that Jackson reads from JSON: a client id, a narrative string, a list
 * of view client ids, a generation id and an untyped context value. Each field has a fluent method
 * that returns this for chaining, a getter carrying the JSON mapping, and a plain setter. The list
 * is created lazily by addViewClientIdsItem and is otherwise null until set. equals and hashCode
 * compare all five fields, and toString prints them in declaration order, indenting nested
 * multi-line values.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Response for getInsights
 */
@JsonPropertyOrder({
  GetInsightsResponseDTO.JSON_PROPERTY_CLIENT_ID,
  GetInsightsResponseDTO.JSON_PROPERTY_INSIGHT_NARRATIVE,
  GetInsightsResponseDTO.JSON_PROPERTY_VIEW_CLIENT_IDS,
  GetInsightsResponseDTO.JSON_PROPERTY_LLM_GENERATION_I_D,
  GetInsightsResponseDTO.JSON_PROPERTY_CONTEXT
})

public class GetInsightsResponseDTO {
  public static final String JSON_PROPERTY_CLIENT_ID = "clientId";
  private String clientId;

  public static final String JSON_PROPERTY_INSIGHT_NARRATIVE = "insightNarrative";
  private String insightNarrative;

  public static final String JSON_PROPERTY_VIEW_CLIENT_IDS = "viewClientIds";
  // Stays null until a list is passed in or an item is added, so readers must tell an absent list
  // apart from an empty one.
  private List<String> viewClientIds = null;

  // The constant name is spelled with I_D, but the JSON key it holds is "llmGenerationID".
  public static final String JSON_PROPERTY_LLM_GENERATION_I_D = "llmGenerationID";
  private String llmGenerationID;

  // The key starts with an underscore. Because the field is typed Object, Jackson fills it with
  // generic maps, lists, strings, numbers or booleans, depending on the JSON shape.
  public static final String JSON_PROPERTY_CONTEXT = "_context";
  private Object context;


  public GetInsightsResponseDTO clientId(String clientId) {
    this.clientId = clientId;
    return this;
  }

  /**
   * Get clientId
   * @return clientId
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_CLIENT_ID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getClientId() {
    return clientId;
  }


  public void setClientId(String clientId) {
    this.clientId = clientId;
  }


  public GetInsightsResponseDTO insightNarrative(String insightNarrative) {
    this.insightNarrative = insightNarrative;
    return this;
  }

  /**
   * Get insightNarrative
   * @return insightNarrative
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_INSIGHT_NARRATIVE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getInsightNarrative() {
    return insightNarrative;
  }


  public void setInsightNarrative(String insightNarrative) {
    this.insightNarrative = insightNarrative;
  }


  // Keeps the caller's list reference as is, replacing any list built up by earlier
  // addViewClientIdsItem calls.
  public GetInsightsResponseDTO viewClientIds(List<String> viewClientIds) {
    this.viewClientIds = viewClientIds;
    return this;
  }

  // Creates an ArrayList on first use. ArrayList keeps insertion order and duplicates, so adding
  // "v1" twice yields [v1, v1].
  public GetInsightsResponseDTO addViewClientIdsItem(String viewClientIdsItem) {
    if (this.viewClientIds == null) {
      this.viewClientIds = new ArrayList<String>();
    }
    this.viewClientIds.add(viewClientIdsItem);
    return this;
  }

  /**
   * Get viewClientIds
   * @return viewClientIds
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_VIEW_CLIENT_IDS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public List<String> getViewClientIds() {
    // Returns the live list, so adding to the result changes this response.
    return viewClientIds;
  }


  public void setViewClientIds(List<String> viewClientIds) {
    this.viewClientIds = viewClientIds;
  }


  public GetInsightsResponseDTO llmGenerationID(String llmGenerationID) {
    this.llmGenerationID = llmGenerationID;
    return this;
  }

  /**
   * Get llmGenerationID
   * @return llmGenerationID
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_LLM_GENERATION_I_D)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getLlmGenerationID() {
    return llmGenerationID;
  }


  public void setLlmGenerationID(String llmGenerationID) {
    this.llmGenerationID = llmGenerationID;
  }


  public GetInsightsResponseDTO context(Object context) {
    this.context = context;
    return this;
  }

  /**
   * Get context
   * @return context
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Object getContext() {
    // Callers must cast or inspect the result, since the static type gives no structure.
    return context;
  }


  public void setContext(Object context) {
    this.context = context;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetInsightsResponseDTO getInsightsResponseDTO = (GetInsightsResponseDTO) o;
    // List equality depends on order, so [a, b] and [b, a] make two responses unequal; context
    // compares by whatever equals its runtime object defines.
    return Objects.equals(this.clientId, getInsightsResponseDTO.clientId) &&
        Objects.equals(this.insightNarrative, getInsightsResponseDTO.insightNarrative) &&
        Objects.equals(this.viewClientIds, getInsightsResponseDTO.viewClientIds) &&
        Objects.equals(this.llmGenerationID, getInsightsResponseDTO.llmGenerationID) &&
        Objects.equals(this.context, getInsightsResponseDTO.context);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, keeping hash codes consistent for equal responses.
    return Objects.hash(clientId, insightNarrative, viewClientIds, llmGenerationID, context);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetInsightsResponseDTO {\n");
    sb.append("    clientId: ").append(toIndentedString(clientId)).append("\n");
    sb.append("    insightNarrative: ").append(toIndentedString(insightNarrative)).append("\n");
    sb.append("    viewClientIds: ").append(toIndentedString(viewClientIds)).append("\n");
    sb.append("    llmGenerationID: ").append(toIndentedString(llmGenerationID)).append("\n");
    sb.append("    context: ").append(toIndentedString(context)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Returns "null" for a missing value instead of throwing, and shifts continuation lines of
    // nested text four spaces right.
    return o.toString().replace("\n", "\n    ");
  }
}
