/*
 * Extends ValueFilter with a datatype, a required field id and a list of OutOfSampleValue entries
 * from the v2019_2_3 package, all bound to same-named JSON keys.
 */
package com.vallalor.loom.doc.fileformat.v2019_3_2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.doc.fileformat.v2019_2_3.OutOfSampleValue;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

public class RichDiscreteValueFilter extends ValueFilter {
  @JsonProperty("datatype")
  private StringParameter datatype;

  /**
   * NotNull takes effect only when a Bean Validation validator runs.
   */
  @JsonProperty("fieldId")
  @NotNull
  private StringParameter fieldId;

  @JsonProperty("outOfSampleValues")
  private List<OutOfSampleValue> outOfSampleValues;

  public StringParameter getDatatype() {
    return datatype;
  }

  public void setDatatype(StringParameter datatype) {
    this.datatype = datatype;
  }

  public StringParameter getFieldId() {
    return fieldId;
  }

  public void setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
  }

  public List<OutOfSampleValue> getOutOfSampleValues() {
    return outOfSampleValues;
  }

  public void setOutOfSampleValues(List<OutOfSampleValue> outOfSampleValues) {
    this.outOfSampleValues = outOfSampleValues;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // getClass keeps subclass instances unequal, and the ValueFilter check must pass before the
    // fields are compared.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    RichDiscreteValueFilter rdvf_obj = (RichDiscreteValueFilter) obj;
    // Beyond the parent check, only datatype and fieldId are compared.
    return Objects.equals(datatype, rdvf_obj.getDatatype()) &&
        Objects.equals(fieldId, rdvf_obj.getFieldId());
  }
}
