/*
 * Compiled lookup node holding up to five parts (logical operator, indices, schema, output value,
 * default value) and turning them into the external lookup element. children() lists the non-null
 * parts in a fixed order, and createExternalRepresentation pops one built element per non-null
 * part in that same order, so the two must stay in step. Equality and hashing use reflection over
 * the fields, with optional hash caching switched on by cacheHashCode().
 */
package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.aqlFormat.DefaultValue;
import com.vallalor.loom.aqlFormat.ExpDomainTypeEnum;
import com.vallalor.loom.aqlFormat.Indices;
import com.vallalor.loom.aqlFormat.LogicalOpBase;
import com.vallalor.loom.aqlFormat.LookupExpType;
import com.vallalor.loom.aqlFormat.OutputValue;
import com.vallalor.loom.aqlFormat.Schema;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.LookupExpressionBuilder;

import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CompileLookupExpression extends LookupExpType {

  public CompileLookupExpression() {
    super();
  }

  @JsonCreator
  public CompileLookupExpression(
      @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
      @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
      @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
      @JsonProperty("collation") String collation,
      @JsonProperty("logicalOp") LogicalOpBase logicalOp,
      @JsonProperty("indices") Indices indices,
      @JsonProperty("schema") Schema schema,
      @JsonProperty("outputValue") OutputValue outputValue,
      @JsonProperty("defaultValue") DefaultValue defaultValue,
      @JsonProperty("domain") ExpDomainTypeEnum domain) {
    super(
        fieldDependencies,
        fieldOutputs,
        typeProvider,
        collation,
        logicalOp,
        indices,
        schema,
        outputValue,
        defaultValue,
        domain);
  }

  @Override
  public CompiledExpression copy() {
    // Carries over the type provider, default value, domain, logical operator and output value;
    // indices, schema, collation and the field sets are not set on the copy.
    CompileLookupExpression retVal = new CompileLookupExpression();
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setDefaultValue(this.getDefaultValue());
    retVal.setDomain(this.getDomain());
    retVal.setLogicalOp(this.getLogicalOp());
    retVal.setOutputValue(this.getOutputValue());
    return retVal;
  }

  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    // Always throws, so callers must not ask this node for a type-resolved deep copy.
    throw new UnsupportedOperationException(
        "Type resolution is expected to occur before any CompileLookupExpression"
            + " type creation during AQL compile");
  }

  @XmlTransient private boolean cacheHashCode = false;

  @XmlTransient private int hash = 0;

  /**
   * Computes lazily; a computed hash of 0 looks the same as "not computed", so it is recomputed on
   * each call.
   */
  private void updateHashCode() {
    if (this.hash == 0) {
      this.hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }
  }

  @Override
  public int hashCode() {
    // Once caching is on, the hash is taken from the fields at that moment, and later field
    // changes are not reflected until cacheHashCode() is called again.
    if (this.cacheHashCode) {
      updateHashCode();
      return hash;
    }
    return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
  }

  @Override
  public boolean equals(Object obj) {
    if (this.cacheHashCode) {
      updateHashCode();
      // With caching on, a differing hash rejects the other object before the reflective field
      // comparison.
      if (obj == null || this.hash != obj.hashCode()) {
        return false;
      }
    }
    return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
  }

  public void cacheHashCode() {
    // Clearing hash forces a fresh computation on the next hashCode or equals call.
    this.hash = 0;
    this.cacheHashCode = true;
  }

  public Deque<Visitable> children() {
    Deque<Visitable> deque = new ArrayDeque<>();
    // This order must match the pop order in createExternalRepresentation.
    if (this.logicalOp != null) {
      deque.add(this.logicalOp);
    }
    if (this.indices != null) {
      deque.add(this.indices);
    }
    if (this.schema != null) {
      deque.add(this.schema);
    }
    if (this.outputValue != null) {
      deque.add(this.outputValue);
    }
    if (this.defaultValue != null) {
      deque.add(this.defaultValue);
    }
    return deque;
  }

  public Element createExternalRepresentation(Stack<Element> children) {
    LookupExpressionBuilder builder = new LookupExpressionBuilder();
    if (this.logicalOp != null) {
      // Each pop takes the top element for the matching non-null part, so the caller's stack must
      // hold the logicalOp element on top. With only logicalOp and schema set, exactly two
      // elements are popped.
      builder.addChild(children.pop());
    }
    if (this.indices != null) {
      builder.addChild(children.pop());
    }
    if (this.schema != null) {
      builder.addChild(children.pop());
    }
    if (this.outputValue != null) {
      builder.addChild(children.pop());
    }
    if (this.defaultValue != null) {
      builder.addChild(children.pop());
    }
    // domain must be non-null here, or this call throws NullPointerException.
    builder.setDomain(this.domain.value());
    return builder.build();
  }
}
