/*
 * A run target that names a single node by id. The Jackson and OpenAPI metadata tie it into the
 * RunToSpecifier hierarchy, where its discriminator value is .RunToNode.
 */
package com.vallalor.loom.lang.api.runto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

@Schema(
    name = "RunToNode",
    implementation = RunToNode.class,
    allOf = RunToSpecifier.class)
public class RunToNode extends RunToSpecifier {

  @JsonProperty("nodeId")
  private String nodeId;

  public RunToNode(String nodeId) {
    this.nodeId = nodeId;
  }

  /**
   * Jackson uses this no-arg constructor and then fills nodeId through the annotated field.
   */
  public RunToNode() {}

  public String getNodeId() {
    return nodeId;
  }

  public RunToNode setNodeId(String nodeId) {
    this.nodeId = nodeId;
    return this;
  }

  @Override
  public String toString() {
    return String.format("RunToNode:%s", this.nodeId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The base fields runType and parameterOverrides must also match, so two targets with the same
    // nodeId but different run types are not equal.
    if (!super.equals(o)) return false;
    RunToNode runToNode = (RunToNode) o;
    return Objects.equals(nodeId, runToNode.nodeId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), nodeId);
  }
}
