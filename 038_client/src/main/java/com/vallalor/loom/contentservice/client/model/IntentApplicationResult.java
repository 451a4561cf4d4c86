/*
 * Holds the outcome of one pipeline run as a mutable bean that Jackson reads from and writes to
 * JSON. Each field has a getter carrying its JSON key, a plain setter, and a fluent method that
 * returns this so calls can be chained. The key constants feed both the @JsonPropertyOrder list
 * and the getter annotations, so changing a constant renames the wire key in both places at once.
 * StatusEnum converts between the JSON string and the enum through getValue and fromValue. equals,
 * hashCode and toString cover all eleven fields, including a nested warnings result of this same
 * class.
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
 * The result of executing an Analytics Assistant pipeline
 */

@ApiModel(description = "The result of executing an Analytics Assistant pipeline")
@JsonPropertyOrder({
  // This list fixes the order in which keys are written when the object is serialized; it has no
  // effect on how incoming JSON is read.
  IntentApplicationResult.JSON_PROPERTY_STATUS,
  IntentApplicationResult.JSON_PROPERTY_NOTIONAL_SPEC,
  IntentApplicationResult.JSON_PROPERTY_CALC,
  IntentApplicationResult.JSON_PROPERTY_CALCULATED_FIELD_FORMULA,
  IntentApplicationResult.JSON_PROPERTY_CALCULATED_FIELD_DESCRIPTION,
  IntentApplicationResult.JSON_PROPERTY_WARNINGS,
  IntentApplicationResult.JSON_PROPERTY_CONTEXT,
  IntentApplicationResult.JSON_PROPERTY_STEPS,
  IntentApplicationResult.JSON_PROPERTY_PLAN_ID,
  IntentApplicationResult.JSON_PROPERTY_HBI_QUERY,
  IntentApplicationResult.JSON_PROPERTY_HBI_RESPONSE
})
public class IntentApplicationResult {
  public static final String JSON_PROPERTY_STATUS = "status";
  // Stays null until it is set or read from JSON; with USE_DEFAULTS on the getter, whether a null
  // status is written out depends on the mapper's own inclusion setting.
  private StatusEnum status;

  public static final String JSON_PROPERTY_NOTIONAL_SPEC = "notionalSpec";
  // Typed as Object so Jackson can bind any JSON shape here; under default settings an object
  // arrives as a Map, an array as a List, and scalars as String, Number or Boolean.
  private Object notionalSpec;

  public static final String JSON_PROPERTY_CALC = "calc";
  private String calc;

  public static final String JSON_PROPERTY_CALCULATED_FIELD_FORMULA = "calculatedFieldFormula";
  private CalculatedFieldFormula calculatedFieldFormula;

  public static final String JSON_PROPERTY_CALCULATED_FIELD_DESCRIPTION = "calculatedFieldDescription";
  private String calculatedFieldDescription;

  public static final String JSON_PROPERTY_WARNINGS = "warnings";
  // This field has the same type as the enclosing class, so one result can nest another, and
  // equals, hashCode and toString recurse into it.
  private IntentApplicationResult warnings;

  // The wire key starts with an underscore while the Java field does not; the @JsonProperty on
  // getContext is what links the two.
  public static final String JSON_PROPERTY_CONTEXT = "_context";
  private Object context;

  /**
   * Indicates the status of the pipeline execution.
   */
  public enum StatusEnum {
    /**
     * Each constant's string equals its name, and fromValue compares strings case-sensitively, so
     * "ok" does not match OK.
     */
    OK("OK"),
    
    NOT_PERFORMED("NOT_PERFORMED"),
    
    UNSATISFACTORY("UNSATISFACTORY"),
    
    MAY_BE_TOXIC("MAY_BE_TOXIC"),
    
    PERFORMED_WITH_WARNINGS("PERFORMED_WITH_WARNINGS"),
    
    SHOW_SUGGESTIONS("SHOW_SUGGESTIONS");

    private String value;

    StatusEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static StatusEnum fromValue(String value) {
      for (StatusEnum b : StatusEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // The message echoes the rejected input; for example, fromValue("DONE") fails with
      // "Unexpected value 'DONE'".
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  public static final String JSON_PROPERTY_STEPS = "steps";
  // Starts as null rather than an empty list, so a result with no steps returns null from getSteps
  // until addStepsItem or a setter supplies a list.
  private List<Step> steps = null;

  public static final String JSON_PROPERTY_PLAN_ID = "planId";
  private String planId;

  public static final String JSON_PROPERTY_HBI_QUERY = "hbiQuery";
  private Object hbiQuery;

  public static final String JSON_PROPERTY_HBI_RESPONSE = "hbiResponse";
  private QueryOutput hbiResponse;


  // Fluent form of setStatus; for example, new
  // IntentApplicationResult().status(StatusEnum.OK).planId("p1") builds a result in one
  // expression.
  public IntentApplicationResult status(StatusEnum status) {
    this.status = status;
    return this;
  }

   /**
   * Indicates the status of the pipeline execution.
   * @return status
  **/
  @Nullable
  @ApiModelProperty("Indicates the status of the pipeline execution.")
  @JsonProperty(JSON_PROPERTY_STATUS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public StatusEnum getStatus() {
    return status;
  }


  public void setStatus(StatusEnum status) {
    this.status = status;
  }


  public IntentApplicationResult notionalSpec(Object notionalSpec) {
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


  public IntentApplicationResult calc(String calc) {
    this.calc = calc;
    return this;
  }

   /**
   * For pipelines that produce Calcs, this is the generated Calc. See the status for additional context if the Calc is valid or expected.
   * @return calc
  **/
  @Nullable
  @ApiModelProperty("For pipelines that produce Calcs, this is the generated Calc. See the status for additional context if the Calc is valid or expected.")
  @JsonProperty(JSON_PROPERTY_CALC)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getCalc() {
    return calc;
  }


  public void setCalc(String calc) {
    this.calc = calc;
  }


  public IntentApplicationResult calculatedFieldFormula(CalculatedFieldFormula calculatedFieldFormula) {
    this.calculatedFieldFormula = calculatedFieldFormula;
    return this;
  }

   /**
   * Get calculatedFieldFormula
   * @return calculatedFieldFormula
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CALCULATED_FIELD_FORMULA)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public CalculatedFieldFormula getCalculatedFieldFormula() {
    return calculatedFieldFormula;
  }


  public void setCalculatedFieldFormula(CalculatedFieldFormula calculatedFieldFormula) {
    this.calculatedFieldFormula = calculatedFieldFormula;
  }


  public IntentApplicationResult calculatedFieldDescription(String calculatedFieldDescription) {
    this.calculatedFieldDescription = calculatedFieldDescription;
    return this;
  }

   /**
   * A description to accompany the generated calc field
   * @return calculatedFieldDescription
  **/
  @Nullable
  @ApiModelProperty("A description to accompany the generated calc field")
  @JsonProperty(JSON_PROPERTY_CALCULATED_FIELD_DESCRIPTION)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getCalculatedFieldDescription() {
    return calculatedFieldDescription;
  }


  public void setCalculatedFieldDescription(String calculatedFieldDescription) {
    this.calculatedFieldDescription = calculatedFieldDescription;
  }


  public IntentApplicationResult warnings(IntentApplicationResult warnings) {
    this.warnings = warnings;
    return this;
  }

   /**
   * Get warnings
   * @return warnings
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_WARNINGS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public IntentApplicationResult getWarnings() {
    return warnings;
  }


  public void setWarnings(IntentApplicationResult warnings) {
    this.warnings = warnings;
  }


  public IntentApplicationResult context(Object context) {
    this.context = context;
    return this;
  }

   /**
   * Get context
   * @return context
  **/
  @Nullable
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Object getContext() {
    return context;
  }


  public void setContext(Object context) {
    this.context = context;
  }


  // Stores the caller's list reference itself, so later addStepsItem calls add to that same list;
  // if the list passed in cannot be modified, those calls throw UnsupportedOperationException.
  public IntentApplicationResult steps(List<Step> steps) {
    this.steps = steps;
    return this;
  }

  public IntentApplicationResult addStepsItem(Step stepsItem) {
    // Creates the list on the first add, so chained addStepsItem calls work on a fresh object;
    // each later call appends in call order.
    if (this.steps == null) {
      this.steps = new ArrayList<Step>();
    }
    this.steps.add(stepsItem);
    return this;
  }

   /**
   * Steps to execute as part of a multistep execution
   * @return steps
  **/
  @Nullable
  @ApiModelProperty("Steps to execute as part of a multistep execution")
  @JsonProperty(JSON_PROPERTY_STEPS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public List<Step> getSteps() {
    return steps;
  }


  // Passing null here clears the list, and the next addStepsItem call then starts a new ArrayList.
  public void setSteps(List<Step> steps) {
    this.steps = steps;
  }


  public IntentApplicationResult planId(String planId) {
    this.planId = planId;
    return this;
  }

   /**
   * Identifier for the multistep execution
   * @return planId
  **/
  @Nullable
  @ApiModelProperty("Identifier for the multistep execution")
  @JsonProperty(JSON_PROPERTY_PLAN_ID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getPlanId() {
    return planId;
  }


  public void setPlanId(String planId) {
    this.planId = planId;
  }


  public IntentApplicationResult hbiQuery(Object hbiQuery) {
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


  public IntentApplicationResult hbiResponse(QueryOutput hbiResponse) {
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
    // Comparing getClass() instead of using instanceof means an instance of a subclass never
    // equals an instance of this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IntentApplicationResult intentApplicationResult = (IntentApplicationResult) o;
    // Objects.equals counts two nulls as equal. steps is compared element by element in order
    // through List.equals, and Object fields use the equals of whatever value Jackson bound, so
    // Map contents are compared by value.
    return Objects.equals(this.status, intentApplicationResult.status) &&
        Objects.equals(this.notionalSpec, intentApplicationResult.notionalSpec) &&
        Objects.equals(this.calc, intentApplicationResult.calc) &&
        Objects.equals(this.calculatedFieldFormula, intentApplicationResult.calculatedFieldFormula) &&
        Objects.equals(this.calculatedFieldDescription, intentApplicationResult.calculatedFieldDescription) &&
        Objects.equals(this.warnings, intentApplicationResult.warnings) &&
        Objects.equals(this.context, intentApplicationResult.context) &&
        Objects.equals(this.steps, intentApplicationResult.steps) &&
        Objects.equals(this.planId, intentApplicationResult.planId) &&
        Objects.equals(this.hbiQuery, intentApplicationResult.hbiQuery) &&
        Objects.equals(this.hbiResponse, intentApplicationResult.hbiResponse);
  }

  @Override
  public int hashCode() {
    // This hashes the same fields that equals compares, which keeps equal objects hashing alike;
    // any field added to equals must also be added here.
    return Objects.hash(status, notionalSpec, calc, calculatedFieldFormula, calculatedFieldDescription, warnings, context, steps, planId, hbiQuery, hbiResponse);
  }

  @Override
  public String toString() {
    // This builds one line per field under a class header; for example, a status of OK prints as "
    // status: OK".
    StringBuilder sb = new StringBuilder();
    sb.append("class IntentApplicationResult {\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    notionalSpec: ").append(toIndentedString(notionalSpec)).append("\n");
    sb.append("    calc: ").append(toIndentedString(calc)).append("\n");
    sb.append("    calculatedFieldFormula: ").append(toIndentedString(calculatedFieldFormula)).append("\n");
    sb.append("    calculatedFieldDescription: ").append(toIndentedString(calculatedFieldDescription)).append("\n");
    sb.append("    warnings: ").append(toIndentedString(warnings)).append("\n");
    sb.append("    context: ").append(toIndentedString(context)).append("\n");
    sb.append("    steps: ").append(toIndentedString(steps)).append("\n");
    sb.append("    planId: ").append(toIndentedString(planId)).append("\n");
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
    // Putting four spaces after each newline pushes a nested object's multi-line toString one
    // level deeper; for example, "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n
    // }".
    return o.toString().replace("\n", "\n    ");
  }

}
