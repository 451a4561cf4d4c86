/*
 * Holds a five-field reply: a two-valued status, a notional spec, a text response, a query object
 * and its output, all in a mutable bean that Jackson reads from JSON. ResponseStatusEnum converts
 * the status string through getValue and fromValue, and it rejects any value other than its two.
 * The key constants set both the property order and each getter's JSON name. equals, hashCode and
 * toString cover all five fields.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

@JsonPropertyOrder({
  // This fixes the key order on write only; reading matches keys by name.
  NLQToDataResponseDTO.JSON_PROPERTY_RESPONSE_STATUS,
  NLQToDataResponseDTO.JSON_PROPERTY_NOTIONAL_SPEC,
  NLQToDataResponseDTO.JSON_PROPERTY_LLM_RESPONSE,
  NLQToDataResponseDTO.JSON_PROPERTY_HBI_QUERY,
  NLQToDataResponseDTO.JSON_PROPERTY_HBI_RESPONSE
})
public class NLQToDataResponseDTO {
  public static final String JSON_PROPERTY_RESPONSE_STATUS = "responseStatus";
  private ResponseStatusEnum responseStatus;

  public static final String JSON_PROPERTY_NOTIONAL_SPEC = "notionalSpec";
  // Typed as Object, so Jackson binds whatever shape arrives, such as a Map for a JSON object, and
  // callers must cast or inspect the value before use.
  private Object notionalSpec;

  public static final String JSON_PROPERTY_LLM_RESPONSE = "llmResponse";
  private String llmResponse;

  public static final String JSON_PROPERTY_HBI_QUERY = "hbiQuery";
  private Object hbiQuery;

  public static final String JSON_PROPERTY_HBI_RESPONSE = "hbiResponse";
  // Bound to QueryOutput, the same type as IntentApplicationResult's hbiResponse, so the two can
  // be handled alike.
  private QueryOutput hbiResponse;

  /**
   * Gets or Sets responseStatus
   */
  public enum ResponseStatusEnum {
    /**
     * There are exactly two accepted wire values; fromValue matches them case-sensitively.
     */
    OK("OK"),
    
    FAILED("FAILED");

    private String value;

    ResponseStatusEnum(String value) {
      this.value = value;
    }

    /**
     * Serializes the constant as its stored string, which here equals the constant name.
     */
    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Called by Jackson for the status string. "OK" and "FAILED" map to their constants, and any
     * other string throws, which makes reading the whole response fail.
     */
    @JsonCreator
    public static ResponseStatusEnum fromValue(String value) {
      for (ResponseStatusEnum b : ResponseStatusEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // The message includes the unmatched value, for example "Unexpected value 'PARTIAL'".
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }


  // Fluent setter returning this, so a response can be built in one chain, for example
  // responseStatus(ResponseStatusEnum.OK).llmResponse("text").
  public NLQToDataResponseDTO responseStatus(ResponseStatusEnum responseStatus) {
    this.responseStatus = responseStatus;
    return this;
  }

   /**
   * Get responseStatus
   * @return responseStatus
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_RESPONSE_STATUS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public ResponseStatusEnum getResponseStatus() {
    return responseStatus;
  }


  public void setResponseStatus(ResponseStatusEnum responseStatus) {
    this.responseStatus = responseStatus;
  }


  public NLQToDataResponseDTO notionalSpec(Object notionalSpec) {
    this.notionalSpec = notionalSpec;
    return this;
  }

   /**
   * Get notionalSpec
   * @return notionalSpec
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_NOTIONAL_SPEC)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Object getNotionalSpec() {
    return notionalSpec;
  }


  public void setNotionalSpec(Object notionalSpec) {
    this.notionalSpec = notionalSpec;
  }


  public NLQToDataResponseDTO llmResponse(String llmResponse) {
    this.llmResponse = llmResponse;
    return this;
  }

   /**
   * Get llmResponse
   * @return llmResponse
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_LLM_RESPONSE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getLlmResponse() {
    return llmResponse;
  }


  public void setLlmResponse(String llmResponse) {
    this.llmResponse = llmResponse;
  }


  public NLQToDataResponseDTO hbiQuery(Object hbiQuery) {
    this.hbiQuery = hbiQuery;
    return this;
  }

   /**
   * Get hbiQuery
   * @return hbiQuery
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_HBI_QUERY)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Object getHbiQuery() {
    return hbiQuery;
  }


  public void setHbiQuery(Object hbiQuery) {
    this.hbiQuery = hbiQuery;
  }


  public NLQToDataResponseDTO hbiResponse(QueryOutput hbiResponse) {
    this.hbiResponse = hbiResponse;
    return this;
  }

   /**
   * Get hbiResponse
   * @return hbiResponse
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_HBI_RESPONSE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public QueryOutput getHbiResponse() {
    return hbiResponse;
  }


  public void setHbiResponse(QueryOutput hbiResponse) {
    this.hbiResponse = hbiResponse;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match is required, so a subclass instance is never equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NLQToDataResponseDTO nlQToDataResponseDTO = (NLQToDataResponseDTO) o;
    // Two responses are equal only when all five fields match under Objects.equals, with null
    // equal to null.
    return Objects.equals(this.responseStatus, nlQToDataResponseDTO.responseStatus) &&
        Objects.equals(this.notionalSpec, nlQToDataResponseDTO.notionalSpec) &&
        Objects.equals(this.llmResponse, nlQToDataResponseDTO.llmResponse) &&
        Objects.equals(this.hbiQuery, nlQToDataResponseDTO.hbiQuery) &&
        Objects.equals(this.hbiResponse, nlQToDataResponseDTO.hbiResponse);
  }

  @Override
  public int hashCode() {
    // This uses the same five fields as equals, keeping the hashCode contract when fields are
    // added or removed.
    return Objects.hash(responseStatus, notionalSpec, llmResponse, hbiQuery, hbiResponse);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NLQToDataResponseDTO {\n");
    sb.append("    responseStatus: ").append(toIndentedString(responseStatus)).append("\n");
    sb.append("    notionalSpec: ").append(toIndentedString(notionalSpec)).append("\n");
    sb.append("    llmResponse: ").append(toIndentedString(llmResponse)).append("\n");
    sb.append("    hbiQuery: ").append(toIndentedString(hbiQuery)).append("\n");
    sb.append("    hbiResponse: ").append(toIndentedString(hbiResponse)).append("\n");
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
    // Indents continuation lines by four spaces so nested output lines up; a null value becomes
    // the text "null".
    return o.toString().replace("\n", "\n    ");
  }

}
