package com.vallalor.loom.lang.api.runto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.NodePath;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

@Schema(
    name = "RunToSuperNode",
    implementation = RunToSuperNode.class,
    allOf = RunToSpecifier.class)
public class RunToSuperNode extends RunToSpecifier {

  // indicates the mode to run
  private SuperNodeRunMode runMode;

  // path ending with the id of the super node to run to
  private String runToNodePath;

  /**
   * Jackson builds instances through this constructor from the runMode and runToNodePath
   * properties.
   */
  public RunToSuperNode(
      @JsonProperty("runMode") SuperNodeRunMode runMode,
      @JsonProperty("runToNodePath") String runToNodePath) {
    this.runMode = runMode;
    this.runToNodePath = runToNodePath;
  }

  public SuperNodeRunMode getRunMode() {
    return runMode;
  }

  public RunToSuperNode setRunMode(SuperNodeRunMode runMode) {
    this.runMode = runMode;
    return this;
  }

  public String getRunToNodePath() {
    return runToNodePath;
  }

  public RunToSuperNode setRunToNodePath(String runToNodePath) {
    this.runToNodePath = runToNodePath;
    return this;
  }

  @JsonIgnore
  public NodePath getSuperNodePath() {
    // The super node is at the end of the path. We need to return the subpath that is the path
    // to the super node, and the super node id is at the end of the path.
    NodePath path = NodePath.from(runToNodePath);
    // A path of one element or fewer has no parent path, so null is returned and callers must
    // check for it.
    if (path.pathSize() > 1) {
      return path.subPath(path.pathSize() - 1);
    } else {
      return null;
    }
  }

  @JsonIgnore
  public String getRunToNodeId() {
    // The node id comes from the last element of the path.
    NodePath path = NodePath.from(runToNodePath);
    return path.getNodeId();
  }

  @Override
  public String toString() {
    // Gives, for example, "RunToSuperNode:toAction:" followed by the path.
    return String.format("RunToSuperNode:%s:%s", this.runMode, this.runToNodePath);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass() || !super.equals(o)) {
      return false;
    }
    RunToSuperNode that = (RunToSuperNode) o;
    return runMode == that.runMode && Objects.equals(runToNodePath, that.runToNodePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), runMode, runToNodePath);
  }
}
