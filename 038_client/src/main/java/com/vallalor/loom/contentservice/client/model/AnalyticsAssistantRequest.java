/*
 * Holds the body sent to the service's conversations endpoint, with the user's utterance, the
 * current view spec, conversation context, datasource metadata and identifiers, localization and
 * the list of intent applications the client accepts. Fields are set through chaining methods that
 * return this or through bean setters, and every field may be null. The list field can also be
 * grown one item at a time, and it is created on first use. equals, hashCode and a multi-line
 * toString cover all eight fields, and nested model objects are indented inside the text form.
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

/**
 * Defines input format for an Analytics Assistant request -- e.g. the request body
 */
@ApiModel(
    description =
        "Defines input format for an Analytics Assistant request -- e.g. the request body")
@JsonPropertyOrder({
  // Serialized keys always follow this declared order, starting with intentApplicationAccepts and
  // ending with localization.
  AnalyticsAssistantRequest.JSON_PROPERTY_INTENT_APPLICATION_ACCEPTS,
  AnalyticsAssistantRequest.JSON_PROPERTY_UTTERANCE,
  AnalyticsAssistantRequest.JSON_PROPERTY_CURRENT_NOTIONAL_SPEC,
  AnalyticsAssistantRequest.JSON_PROPERTY_CONVERSATION_CONTEXT,
  AnalyticsAssistantRequest.JSON_PROPERTY_DATASOURCE_METADATA,
  AnalyticsAssistantRequest.JSON_PROPERTY_DATASOURCE_E_C_T_ID,
  AnalyticsAssistantRequest.JSON_PROPERTY_DATASOURCE_LUID,
  AnalyticsAssistantRequest.JSON_PROPERTY_LOCALIZATION
})
public class AnalyticsAssistantRequest {
  public static final String JSON_PROPERTY_INTENT_APPLICATION_ACCEPTS =
      "intentApplicationAccepts";
  // Starts as null rather than empty, so an untouched request holds no list until one is set or an
  // item is added.
  private List<Accept> intentApplicationAccepts = null;

  public static final String JSON_PROPERTY_UTTERANCE = "utterance";
  private Utterance utterance;

  public static final String JSON_PROPERTY_CURRENT_NOTIONAL_SPEC = "currentNotionalSpec";
  // Declared as Object, so any JSON-serializable shape may be passed and is written through
  // unchanged.
  private Object currentNotionalSpec;

  public static final String JSON_PROPERTY_CONVERSATION_CONTEXT = "conversationContext";
  private ConversationContext conversationContext;

  public static final String JSON_PROPERTY_DATASOURCE_METADATA = "datasourceMetadata";
  private DatasourceMetadata datasourceMetadata;

  // The Java constant's name splits the acronym, but the JSON key it holds is "datasourceECTId".
  public static final String JSON_PROPERTY_DATASOURCE_E_C_T_ID = "datasourceECTId";
  private String datasourceECTId;

  public static final String JSON_PROPERTY_DATASOURCE_LUID = "datasourceLuid";
  // A plain string identifier, separate from the richer datasourceMetadata object.
  private String datasourceLuid;

  public static final String JSON_PROPERTY_LOCALIZATION = "localization";
  private Localization localization;

  public AnalyticsAssistantRequest() {}

  public AnalyticsAssistantRequest intentApplicationAccepts(
      List<Accept> intentApplicationAccepts) {

    // The list is stored by reference, not copied, so later changes to the caller's list show up
    // in this request.
    this.intentApplicationAccepts = intentApplicationAccepts;
    return this;
  }

  // Adds to whatever list is held, so if an unmodifiable list was set through the chaining method
  // or setter, this call fails.
  public AnalyticsAssistantRequest addIntentApplicationAcceptsItem(
      Accept intentApplicationAcceptsItem) {
    // The list is created on the first add, so a request that never receives an item keeps a null
    // list.
    if (this.intentApplicationAccepts == null) {
      this.intentApplicationAccepts = new ArrayList<>();
    }
    this.intentApplicationAccepts.add(intentApplicationAcceptsItem);
    return this;
  }

  /**
   * Applications that the client supports
   *
   * @return intentApplicationAccepts
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_INTENT_APPLICATION_ACCEPTS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public List<Accept> getIntentApplicationAccepts() {
    return intentApplicationAccepts;
  }

  public void setIntentApplicationAccepts(List<Accept> intentApplicationAccepts) {
    this.intentApplicationAccepts = intentApplicationAccepts;
  }

  public AnalyticsAssistantRequest utterance(Utterance utterance) {

    this.utterance = utterance;
    return this;
  }

  /**
   * Get utterance
   *
   * @return utterance
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_UTTERANCE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public Utterance getUtterance() {
    return utterance;
  }

  public void setUtterance(Utterance utterance) {
    this.utterance = utterance;
  }

  // The given object is stored as is, with no validation of its contents.
  public AnalyticsAssistantRequest currentNotionalSpec(Object currentNotionalSpec) {

    this.currentNotionalSpec = currentNotionalSpec;
    return this;
  }

  /**
   * The client's current view's notional spec, if any.
   *
   * @return currentNotionalSpec
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CURRENT_NOTIONAL_SPEC)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public Object getCurrentNotionalSpec() {
    return currentNotionalSpec;
  }

  public void setCurrentNotionalSpec(Object currentNotionalSpec) {
    this.currentNotionalSpec = currentNotionalSpec;
  }

  public AnalyticsAssistantRequest conversationContext(
      ConversationContext conversationContext) {

    this.conversationContext = conversationContext;
    return this;
  }

  /**
   * Get conversationContext
   *
   * @return conversationContext
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CONVERSATION_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public ConversationContext getConversationContext() {
    return conversationContext;
  }

  public void setConversationContext(ConversationContext conversationContext) {
    this.conversationContext = conversationContext;
  }

  public AnalyticsAssistantRequest datasourceMetadata(
      DatasourceMetadata datasourceMetadata) {

    this.datasourceMetadata = datasourceMetadata;
    return this;
  }

  /**
   * Get datasourceMetadata
   *
   * @return datasourceMetadata
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_DATASOURCE_METADATA)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public DatasourceMetadata getDatasourceMetadata() {
    return datasourceMetadata;
  }

  public void setDatasourceMetadata(DatasourceMetadata datasourceMetadata) {
    this.datasourceMetadata = datasourceMetadata;
  }

  public AnalyticsAssistantRequest datasourceECTId(String datasourceECTId) {

    this.datasourceECTId = datasourceECTId;
    return this;
  }

  /**
   * Optional datasource ECT id
   *
   * @return datasourceECTId
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_DATASOURCE_E_C_T_ID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getDatasourceECTId() {
    return datasourceECTId;
  }

  public void setDatasourceECTId(String datasourceECTId) {
    this.datasourceECTId = datasourceECTId;
  }

  public AnalyticsAssistantRequest datasourceLuid(String datasourceLuid) {

    this.datasourceLuid = datasourceLuid;
    return this;
  }

  /**
   * Datasource to be used for searching.
   *
   * @return datasourceLuid
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_DATASOURCE_LUID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public String getDatasourceLuid() {
    return datasourceLuid;
  }

  public void setDatasourceLuid(String datasourceLuid) {
    this.datasourceLuid = datasourceLuid;
  }

  public AnalyticsAssistantRequest localization(Localization localization) {

    this.localization = localization;
    return this;
  }

  /**
   * Get localization
   *
   * @return localization
   */
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_LOCALIZATION)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public Localization getLocalization() {
    return localization;
  }

  public void setLocalization(Localization localization) {
    this.localization = localization;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AnalyticsAssistantRequest analyticsAssistantRequest = (AnalyticsAssistantRequest) o;
    // Lists compare by element and order, so the same accepts in a different order make two
    // requests unequal.
    return Objects.equals(
            this.intentApplicationAccepts, analyticsAssistantRequest.intentApplicationAccepts)
        && Objects.equals(this.utterance, analyticsAssistantRequest.utterance)
        && Objects.equals(
            this.currentNotionalSpec, analyticsAssistantRequest.currentNotionalSpec)
        && Objects.equals(
            this.conversationContext, analyticsAssistantRequest.conversationContext)
        && Objects.equals(
            this.datasourceMetadata, analyticsAssistantRequest.datasourceMetadata)
        && Objects.equals(
            this.datasourceECTId, analyticsAssistantRequest.datasourceECTId)
        && Objects.equals(this.datasourceLuid, analyticsAssistantRequest.datasourceLuid)
        && Objects.equals(this.localization, analyticsAssistantRequest.localization);
  }

  @Override
  public int hashCode() {
    // The hash covers the same eight fields as equals, keeping the two consistent for use in
    // hash-based collections.
    return Objects.hash(
        intentApplicationAccepts,
        utterance,
        currentNotionalSpec,
        conversationContext,
        datasourceMetadata,
        datasourceECTId,
        datasourceLuid,
        localization);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AnalyticsAssistantRequest {\n");
    // Long labels are split across lines here, but the output still has one line per field.
    sb.append("    intentApplicationAccepts: ")
        .append(toIndentedString(intentApplicationAccepts))
        .append("\n");
    sb.append("    utterance: ").append(toIndentedString(utterance)).append("\n");
    sb.append("    currentNotionalSpec: ")
        .append(toIndentedString(currentNotionalSpec))
        .append("\n");
    sb.append("    conversationContext: ")
        .append(toIndentedString(conversationContext))
        .append("\n");
    sb.append("    datasourceMetadata: ")
        .append(toIndentedString(datasourceMetadata))
        .append("\n");
    sb.append("    datasourceECTId: ").append(toIndentedString(datasourceECTId)).append("\n");
    sb.append("    datasourceLuid: ").append(toIndentedString(datasourceLuid)).append("\n");
    sb.append("    localization: ").append(toIndentedString(localization)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as "null", and any newline in a nested model's text is followed by four
    // spaces so the nested block lines up under its label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
