package com.vallalor.loom.lang.api.runto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.NodePath;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

@Schema(
    name = "RunToInputNode",
    implementation = RunToInputNode.class,
    allOf = RunToSpecifier.class)
public class RunToInputNode extends RunToSpecifier {
  private InputNodeRunToMode runMode;

  // path ending with the id of the input node to run to
  private String runToNodePath;

  /**
   * Jackson builds instances through this constructor from the runMode and runToNodePath
   * properties.
   */
  public RunToInputNode(
      @JsonProperty("runMode") InputNodeRunToMode runMode,
      @JsonProperty("runToNodePath") String runToNodePath) {
    this.runMode = runMode;
    this.runToNodePath = runToNodePath;
  }

  public InputNodeRunToMode getRunMode() {
    return runMode;
  }

  /**
   * Setters return this so calls can be chained.
   */
  public RunToInputNode setRunMode(InputNodeRunToMode runMode) {
    this.runMode = runMode;
    return this;
  }

  public String getRunToNodePath() {
    return runToNodePath;
  }

  public RunToInputNode setRunToNodePath(String runToNodePath) {
    this.runToNodePath = runToNodePath;
    return this;
  }

  @JsonIgnore
  public NodePath getInputNodePath() {
    // The input node is at the end of the path. We need to return the subpath that is the path
    // to the input node, and the input node id is at the end of the path.
    // A path of at most one element has no such subpath, so null is returned.
    NodePath path = NodePath.from(runToNodePath);
    // subPath(pathSize - 1) drops the last element, which is the input node id.
    if (path.pathSize() > 1) {
      return path.subPath(path.pathSize() - 1);
    } else {
      return null;
    }
  }

  @JsonIgnore
  public String getRunToNodeId() {
    // The path is parsed again on each call; nothing is cached.
    NodePath path = NodePath.from(runToNodePath);
    return path.getNodeId();
  }

  @Override
  public String toString() {
    // Gives, for example, "RunToInputNode:toAnnotation:" followed by the path.
    return String.format("RunToInputNode:%s:%s", this.runMode, this.runToNodePath);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass() || !super.equals(o)) {
      return false;
    }
    RunToInputNode that = (RunToInputNode) o;
    return runMode == that.runMode && Objects.equals(runToNodePath, that.runToNodePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), runMode, runToNodePath);
  }
}
