/*
 * Holds the body of a request for assistant suggestions and maps it to and from JSON through
 * Jackson, with properties written in the fixed order set by @JsonPropertyOrder. Each of the nine
 * properties has a chaining setter that returns this, a getter carrying the JSON annotations, and
 * a plain setter for bean-style binding. The two list properties start as null, and their add…Item
 * methods create an ArrayList on first use. The nested SourceEnum converts between constants and
 * lowercase wire strings. equals, hashCode and toString all cover the same nine fields, so
 * changing the field set means updating all three together.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * request assistant suggestions from a viz state
 */
@ApiModel(description = "request assistant suggestions from a viz state")

@JsonPropertyOrder(value = {
  "datasourceMetadata",
  "previousSuggestions",
  "currentNotionalSpec",
  "conversationContext",
  "lastUtterance",
  "source",
  "lastModifiedCalcFields",
  "lastFailure",
  "localization"
})
public class SuggestionsRequest {
  // Each JSON_PROPERTY_ constant is the key passed to @JsonProperty on the matching getter, so
  // renaming a wire key only needs this string changed.
  public static final String JSON_PROPERTY_DATASOURCE_METADATA = "datasourceMetadata";
  private DatasourceMetadata datasourceMetadata;

  public static final String JSON_PROPERTY_PREVIOUS_SUGGESTIONS = "previousSuggestions";
  // Starts as null rather than empty, so a request that never set or added suggestions differs
  // from one given an empty list, both in equals and possibly in JSON output. The getters use
  // USE_DEFAULTS, so whether nulls are written depends on the mapper's inclusion setting.
  private List<PreviousSuggestion> previousSuggestions = null;

  public static final String JSON_PROPERTY_CURRENT_NOTIONAL_SPEC = "currentNotionalSpec";
  // Declared as Object, so any JSON value fits here; with default Jackson binding, a JSON object
  // read into this field arrives as a Map and an array as a List.
  private Object currentNotionalSpec;

  public static final String JSON_PROPERTY_CONVERSATION_CONTEXT = "conversationContext";
  private ConversationContext conversationContext;

  public static final String JSON_PROPERTY_LAST_UTTERANCE = "lastUtterance";
  private String lastUtterance;

  public static final String JSON_PROPERTY_SOURCE = "source";
  private SourceEnum source;

  /**
   * Gets or Sets source
   */
  public enum SourceEnum {
    /**
     * Each constant carries its wire string, which differs from the constant name in case, for
     * example BLANK_SLATE is sent as "blank_slate".
     */
    BLANK_SLATE("blank_slate"),

    FOLLOW_ON("follow_on"),

    CALCS("calcs"),

    FAILURE("failure"),

    UNKNOWN("unknown");

    private String value;

    SourceEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Returns the wire string rather than name(), so FAILURE prints as "failure" in this class's
      // toString output.
      return String.valueOf(value);
    }

    /**
     * Used by Jackson when reading a source value, as the counterpart of getValue.
     */
    @JsonCreator
    public static SourceEnum fromValue(String value) {
      // The scan compares exact, case-sensitive strings. "calcs" gives CALCS, but "CALCS" or
      // "Calcs" matches nothing. No constant's value equals null, so a null input also falls
      // through.
      for (SourceEnum b : SourceEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // An unrecognized string is never mapped to UNKNOWN. It throws instead, so one unexpected
      // source value makes reading the whole request fail.
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  public static final String JSON_PROPERTY_LAST_MODIFIED_CALC_FIELDS = "lastModifiedCalcFields";
  private List<String> lastModifiedCalcFields = null;

  public static final String JSON_PROPERTY_LAST_FAILURE = "lastFailure";
  private String lastFailure;

  public static final String JSON_PROPERTY_LOCALIZATION = "localization";
  private Localization localization;


  // Stores the argument and returns this, so calls can be chained, for example new
  // SuggestionsRequest().lastUtterance(text).source(SourceEnum.CALCS).
  public SuggestionsRequest datasourceMetadata(DatasourceMetadata datasourceMetadata) {
    
    this.datasourceMetadata = datasourceMetadata;
    return this;
  }

   /**
   * Get datasourceMetadata
   * @return datasourceMetadata
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_DATASOURCE_METADATA)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public DatasourceMetadata getDatasourceMetadata() {
    return datasourceMetadata;
  }


  // Same assignment as the chaining form but returns nothing, matching the JavaBean setter shape.
  public void setDatasourceMetadata(DatasourceMetadata datasourceMetadata) {
    this.datasourceMetadata = datasourceMetadata;
  }

  // Keeps the caller's list reference itself, so later addPreviousSuggestionsItem calls append to
  // that same list object.
  public SuggestionsRequest previousSuggestions(List<PreviousSuggestion> previousSuggestions) {
    
    this.previousSuggestions = previousSuggestions;
    return this;
  }

  public SuggestionsRequest addPreviousSuggestionsItem(PreviousSuggestion previousSuggestionsItem) {
    // Lazily creates the list so the first add works after construction or after the list was set
    // to null; later adds reuse it.
    if (this.previousSuggestions == null) {
      this.previousSuggestions = new ArrayList<PreviousSuggestion>();
    }
    this.previousSuggestions.add(previousSuggestionsItem);
    return this;
  }

   /**
   * Get previousSuggestions
   * @return previousSuggestions
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_PREVIOUS_SUGGESTIONS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public List<PreviousSuggestion> getPreviousSuggestions() {
    // Returns the internal list itself, so changes made through it alter this request and its
    // equals and hashCode results.
    return previousSuggestions;
  }


  public void setPreviousSuggestions(List<PreviousSuggestion> previousSuggestions) {
    this.previousSuggestions = previousSuggestions;
  }

  public SuggestionsRequest currentNotionalSpec(Object currentNotionalSpec) {
    
    this.currentNotionalSpec = currentNotionalSpec;
    return this;
  }

   /**
   * Get currentNotionalSpec
   * @return currentNotionalSpec
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_CURRENT_NOTIONAL_SPEC)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Object getCurrentNotionalSpec() {
    return currentNotionalSpec;
  }


  public void setCurrentNotionalSpec(Object currentNotionalSpec) {
    this.currentNotionalSpec = currentNotionalSpec;
  }

  public SuggestionsRequest conversationContext(ConversationContext conversationContext) {
    
    this.conversationContext = conversationContext;
    return this;
  }

   /**
   * Get conversationContext
   * @return conversationContext
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_CONVERSATION_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public ConversationContext getConversationContext() {
    return conversationContext;
  }


  public void setConversationContext(ConversationContext conversationContext) {
    this.conversationContext = conversationContext;
  }

  public SuggestionsRequest lastUtterance(String lastUtterance) {
    
    this.lastUtterance = lastUtterance;
    return this;
  }

   /**
   * Get lastUtterance
   * @return lastUtterance
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_LAST_UTTERANCE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getLastUtterance() {
    return lastUtterance;
  }


  public void setLastUtterance(String lastUtterance) {
    this.lastUtterance = lastUtterance;
  }

  public SuggestionsRequest source(SourceEnum source) {
    
    this.source = source;
    return this;
  }

   /**
   * Get source
   * @return source
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_SOURCE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public SourceEnum getSource() {
    return source;
  }


  public void setSource(SourceEnum source) {
    this.source = source;
  }

  public SuggestionsRequest lastModifiedCalcFields(List<String> lastModifiedCalcFields) {
    
    this.lastModifiedCalcFields = lastModifiedCalcFields;
    return this;
  }

  public SuggestionsRequest addLastModifiedCalcFieldsItem(String lastModifiedCalcFieldsItem) {
    if (this.lastModifiedCalcFields == null) {
      this.lastModifiedCalcFields = new ArrayList<String>();
    }
    this.lastModifiedCalcFields.add(lastModifiedCalcFieldsItem);
    return this;
  }

   /**
   * Get lastModifiedCalcFields
   * @return lastModifiedCalcFields
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_LAST_MODIFIED_CALC_FIELDS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public List<String> getLastModifiedCalcFields() {
    return lastModifiedCalcFields;
  }


  public void setLastModifiedCalcFields(List<String> lastModifiedCalcFields) {
    this.lastModifiedCalcFields = lastModifiedCalcFields;
  }

  public SuggestionsRequest lastFailure(String lastFailure) {
    
    this.lastFailure = lastFailure;
    return this;
  }

   /**
   * Get lastFailure
   * @return lastFailure
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_LAST_FAILURE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getLastFailure() {
    return lastFailure;
  }


  public void setLastFailure(String lastFailure) {
    this.lastFailure = lastFailure;
  }

  public SuggestionsRequest localization(Localization localization) {
    
    this.localization = localization;
    return this;
  }

   /**
   * Get localization
   * @return localization
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_LOCALIZATION)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Localization getLocalization() {
    return localization;
  }


  public void setLocalization(Localization localization) {
    this.localization = localization;
  }

  // Compares field by field; the getClass check means an instance of a subclass is never equal to
  // a plain SuggestionsRequest.
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SuggestionsRequest suggestionsRequest = (SuggestionsRequest) o;
    // Objects.equals treats two nulls as equal, while a null list and an empty list are unequal;
    // lists compare element by element in order.
    return Objects.equals(this.datasourceMetadata, suggestionsRequest.datasourceMetadata) &&
        Objects.equals(this.previousSuggestions, suggestionsRequest.previousSuggestions) &&
        Objects.equals(this.currentNotionalSpec, suggestionsRequest.currentNotionalSpec) &&
        Objects.equals(this.conversationContext, suggestionsRequest.conversationContext) &&
        Objects.equals(this.lastUtterance, suggestionsRequest.lastUtterance) &&
        Objects.equals(this.source, suggestionsRequest.source) &&
        Objects.equals(this.lastModifiedCalcFields, suggestionsRequest.lastModifiedCalcFields) &&
        Objects.equals(this.lastFailure, suggestionsRequest.lastFailure) &&
        Objects.equals(this.localization, suggestionsRequest.localization);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, keeping the two consistent; mutating a
    // field after storing the object in a hash-based collection changes its hash.
    return Objects.hash(datasourceMetadata, previousSuggestions, currentNotionalSpec, conversationContext, lastUtterance, source, lastModifiedCalcFields, lastFailure, localization);
  }

  @Override
  public String toString() {
    // Builds one line per field, each indented four spaces inside a "class SuggestionsRequest { …
    // }" block.
    StringBuilder sb = new StringBuilder();
    sb.append("class SuggestionsRequest {\n");
    sb.append("    datasourceMetadata: ").append(toIndentedString(datasourceMetadata)).append("\n");
    sb.append("    previousSuggestions: ").append(toIndentedString(previousSuggestions)).append("\n");
    sb.append("    currentNotionalSpec: ").append(toIndentedString(currentNotionalSpec)).append("\n");
    sb.append("    conversationContext: ").append(toIndentedString(conversationContext)).append("\n");
    sb.append("    lastUtterance: ").append(toIndentedString(lastUtterance)).append("\n");
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
    sb.append("    lastModifiedCalcFields: ").append(toIndentedString(lastModifiedCalcFields)).append("\n");
    sb.append("    lastFailure: ").append(toIndentedString(lastFailure)).append("\n");
    sb.append("    localization: ").append(toIndentedString(localization)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a nested object's multi-line text,
    // such as "class X {\n    a: 1\n}", sits one level deeper under its field name.
    return o.toString().replace("\n", "\n    ");
  }

}
