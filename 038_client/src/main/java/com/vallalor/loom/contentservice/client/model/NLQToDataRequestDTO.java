/*
 * Holds a six-field request, made up of two datasource identifiers, an utterance, a current
 * notional spec, conversation context and datasource metadata, as a mutable bean that Jackson
 * writes to JSON. Callers fill it either with setters or by chaining the fluent methods, each of
 * which returns this. The key constants drive both the output key order and each getter's
 * @JsonProperty name. equals, hashCode and toString treat all six fields alike.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * This sets the order of keys in the serialized request; incoming JSON may list keys in any order.
 */
@JsonPropertyOrder({
  NLQToDataRequestDTO.JSON_PROPERTY_DATASOURCE_LUID,
  NLQToDataRequestDTO.JSON_PROPERTY_UTTERANCE,
  NLQToDataRequestDTO.JSON_PROPERTY_CURRENT_NOTIONAL_SPEC,
  NLQToDataRequestDTO.JSON_PROPERTY_CONVERSATION_CONTEXT,
  NLQToDataRequestDTO.JSON_PROPERTY_DATASOURCE_METADATA,
  NLQToDataRequestDTO.JSON_PROPERTY_DATASOURCE_E_C_T_ID
})
public class NLQToDataRequestDTO {
  public static final String JSON_PROPERTY_DATASOURCE_LUID = "datasourceLuid";
  // No format check is made on either identifier string; any value, including null or an empty
  // string, is stored and sent as given.
  private String datasourceLuid;

  public static final String JSON_PROPERTY_UTTERANCE = "utterance";
  private Utterance utterance;

  public static final String JSON_PROPERTY_CURRENT_NOTIONAL_SPEC = "currentNotionalSpec";
  // Declared as Object, so any JSON shape can be carried; a value copied from a response's
  // notionalSpec can be passed straight in.
  private Object currentNotionalSpec;

  public static final String JSON_PROPERTY_CONVERSATION_CONTEXT = "conversationContext";
  private ConversationContext conversationContext;

  public static final String JSON_PROPERTY_DATASOURCE_METADATA = "datasourceMetadata";
  private DatasourceMetadata datasourceMetadata;

  // The constant name spells the identifier out letter by letter, but the wire key is exactly
  // "datasourceECTId".
  public static final String JSON_PROPERTY_DATASOURCE_E_C_T_ID = "datasourceECTId";
  private String datasourceECTId;


  // Fluent setter that returns this; for example, new
  // NLQToDataRequestDTO().datasourceLuid("d1").utterance(u) builds a request in one chain.
  public NLQToDataRequestDTO datasourceLuid(String datasourceLuid) {
    this.datasourceLuid = datasourceLuid;
    return this;
  }

   /**
   * Get datasourceLuid
   * @return datasourceLuid
  **/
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


  public NLQToDataRequestDTO utterance(Utterance utterance) {
    this.utterance = utterance;
    return this;
  }

   /**
   * Get utterance
   * @return utterance
  **/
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


  public NLQToDataRequestDTO currentNotionalSpec(Object currentNotionalSpec) {
    this.currentNotionalSpec = currentNotionalSpec;
    return this;
  }

   /**
   * Get currentNotionalSpec
   * @return currentNotionalSpec
  **/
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


  public NLQToDataRequestDTO conversationContext(ConversationContext conversationContext) {
    this.conversationContext = conversationContext;
    return this;
  }

   /**
   * Get conversationContext
   * @return conversationContext
  **/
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


  public NLQToDataRequestDTO datasourceMetadata(DatasourceMetadata datasourceMetadata) {
    this.datasourceMetadata = datasourceMetadata;
    return this;
  }

   /**
   * Get datasourceMetadata
   * @return datasourceMetadata
  **/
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


  public NLQToDataRequestDTO datasourceECTId(String datasourceECTId) {
    this.datasourceECTId = datasourceECTId;
    return this;
  }

   /**
   * Get datasourceECTId
   * @return datasourceECTId
  **/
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact runtime classes means a subclass instance is never equal to a base instance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NLQToDataRequestDTO nlQToDataRequestDTO = (NLQToDataRequestDTO) o;
    // All six fields must match under Objects.equals, where two nulls count as equal; nested
    // objects rely on their own equals.
    return Objects.equals(this.datasourceLuid, nlQToDataRequestDTO.datasourceLuid) &&
        Objects.equals(this.utterance, nlQToDataRequestDTO.utterance) &&
        Objects.equals(this.currentNotionalSpec, nlQToDataRequestDTO.currentNotionalSpec) &&
        Objects.equals(this.conversationContext, nlQToDataRequestDTO.conversationContext) &&
        Objects.equals(this.datasourceMetadata, nlQToDataRequestDTO.datasourceMetadata) &&
        Objects.equals(this.datasourceECTId, nlQToDataRequestDTO.datasourceECTId);
  }

  @Override
  public int hashCode() {
    // This hashes the same six fields in the same order as equals, so equal requests produce equal
    // hash codes.
    return Objects.hash(datasourceLuid, utterance, currentNotionalSpec, conversationContext, datasourceMetadata, datasourceECTId);
  }

  @Override
  public String toString() {
    // Nested objects are printed through toIndentedString, so their own multi-line output stays
    // indented under the field name.
    StringBuilder sb = new StringBuilder();
    sb.append("class NLQToDataRequestDTO {\n");
    sb.append("    datasourceLuid: ").append(toIndentedString(datasourceLuid)).append("\n");
    sb.append("    utterance: ").append(toIndentedString(utterance)).append("\n");
    sb.append("    currentNotionalSpec: ").append(toIndentedString(currentNotionalSpec)).append("\n");
    sb.append("    conversationContext: ").append(toIndentedString(conversationContext)).append("\n");
    sb.append("    datasourceMetadata: ").append(toIndentedString(datasourceMetadata)).append("\n");
    sb.append("    datasourceECTId: ").append(toIndentedString(datasourceECTId)).append("\n");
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
    // Only line breaks are changed; a null field prints as the text "null" instead of throwing.
    return o.toString().replace("\n", "\n    ");
  }

}
