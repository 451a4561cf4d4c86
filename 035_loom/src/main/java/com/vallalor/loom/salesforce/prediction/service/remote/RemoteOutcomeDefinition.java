/*
 * Jackson view of a definition's outcome: its goal, label and name, each bound as a plain string.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteOutcomeDefinition {
  private final String goal;
  private final String label;
  private final String name;

  /**
   * All three parameters are Strings bound by name, so their JSON order does not matter, but
   * callers building this by hand must keep goal, label and name in that order.
   */
  @JsonCreator
  public RemoteOutcomeDefinition(
      @JsonProperty("goal") String goal,
      @JsonProperty("label") String label,
      @JsonProperty("name") String name) {
    this.goal = goal;
    this.label = label;
    this.name = name;
  }

  public String getGoal() {
    return goal;
  }

  public String getLabel() {
    return label;
  }

  public String getName() {
    return name;
  }
}
