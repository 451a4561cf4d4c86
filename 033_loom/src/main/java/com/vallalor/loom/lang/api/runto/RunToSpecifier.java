/*
 * Base of the run-to request types. It carries a run type and optional parameter overrides, and
 * Jackson chooses the concrete subclass from the runToSpecifier property. Equality and hashing
 * cover only these two fields, and subclasses fold them in by calling super.
 */
package com.vallalor.loom.lang.api.runto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.v3.oas.annotations.media.DiscriminatorMapping;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;
import java.util.Objects;

/**
 * MINIMAL_CLASS writes the class name relative to this package, for example .RunToNode, which
 * matches the discriminator values declared in the schema.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.MINIMAL_CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "runToSpecifier")
@JsonSubTypes({@JsonSubTypes.Type(value = RunToNode.class, name = "RunToNode")})
@Schema(
    name = "RunToSpecifier",
    implementation = RunToSpecifier.class,
    discriminatorProperty = "runToSpecifier",
    discriminatorMapping = {
        @DiscriminatorMapping(value = ".RunToNode", schema = RunToNode.class),
        @DiscriminatorMapping(value = ".RunToSuperNode", schema = RunToSuperNode.class),
        @DiscriminatorMapping(value = ".RunToInputNode", schema = RunToInputNode.class)},
    subTypes = {RunToNode.class, RunToSuperNode.class, RunToInputNode.class})
@JsonIgnoreProperties(value = {"incremental"}, allowGetters = true)
public class RunToSpecifier {

  @JsonProperty("runType")
  protected RunType runType;

  @JsonProperty("parameterOverrides")
  protected Map<String, String> parameterOverrides;

  public RunType getRunType() {
    return runType;
  }

  public RunToSpecifier setRunType(RunType runType) {
    this.runType = runType;
    return this;
  }

  // The incremental flag is derived, so an incoming incremental property is ignored but the getter
  // still writes it out. A null runType counts as not incremental, and FULL and DEFAULT also give
  // false.
  public boolean isIncremental() {
    return runType != null ? runType.equals(RunType.INCREMENTAL) : false;
  }

  public Map<String, String> getParameterOverrides() {
    return parameterOverrides;
  }

  public RunToSpecifier setParameterOverrides(Map<String, String> parameterOverrides) {
    this.parameterOverrides = parameterOverrides;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check means a base instance never equals a subclass instance, even when their
    // runType and overrides match.
    if (o == null || getClass() != o.getClass()) return false;
    RunToSpecifier specifier = (RunToSpecifier) o;
    return runType == specifier.runType
        && Objects.equals(parameterOverrides, specifier.parameterOverrides);
  }

  @Override
  public int hashCode() {
    // This stays consistent with equals because it hashes the same two fields; a null map hashes
    // as zero.
    return Objects.hash(runType, parameterOverrides);
  }
}
