package com.vallalor.loom.salesforce.prediction.service.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Settings for the prediction definition. Includes a list of the prediction
 * definition factors (the fields that that definition expects for the
 * prediction) and whether or not the definition supports improved predictions.
*/
public class DefinitionSettings {
  private final List<DefinitionField> fields;
  public final boolean supportsImprovements;

  public DefinitionSettings(
      List<DefinitionField> fields,
      boolean supportsImprovements) {
    // Copying into an immutable list detaches it from the caller's list and makes getFields
    // read-only; a null list or null element throws NullPointerException.
    this.fields = ImmutableList.copyOf(fields);
    this.supportsImprovements = supportsImprovements;
  }

  public boolean supportsImprovements() {
    return this.supportsImprovements;
  }

  public List<DefinitionField> getFields() {
    return this.fields;
  }
}
