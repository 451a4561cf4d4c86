/*
 * Extends ValueFilter with a datatype, a field id and a list of out-of-sample values bound to
 * same-named JSON keys, and widens equality to cover them.
 */
package com.vallalor.loom.doc.fileformat.v2019_2_3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

public class RichDiscreteValueFilter extends ValueFilter {
  @JsonProperty("datatype")
  private StringParameter datatype;

  /**
   * NotNull takes effect only when a Bean Validation validator runs; the setter accepts null.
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
    // getClass keeps subclass instances unequal to this class, and the parent check runs before
    // any field is compared.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    RichDiscreteValueFilter rdvf_obj = (RichDiscreteValueFilter) obj;
    // Lists compare element by element in order via OutOfSampleValue.equals, so the same values in
    // a different order make two filters unequal.
    return Objects.equals(datatype, rdvf_obj.getDatatype()) &&
        Objects.equals(fieldId, rdvf_obj.getFieldId()) &&
        Objects.equals(outOfSampleValues, rdvf_obj.getOutOfSampleValues());
  }
}
