/*
 * Compiled function-call node whose arguments are its logicalExp list. When shape or collation is
 * unset, it is derived on demand: shape from the function type provider, and collation from the
 * arguments. getCollation() stores the collation it derives. The node supports reflective equality
 * with optional hash caching, exposes its arguments through children(), and assembles the external
 * function-call element from a stack of built elements.
 */
package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.aqlFormat.FuncallType;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;
import com.vallalor.loom.lang.api.Visitable;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.expressions.types.FunctionTypeProvider;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.FunCallExpressionBuilder;

import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CompiledFuncallExpression extends FuncallType implements ExpressionWithChildren {

  public CompiledFuncallExpression() {
    super();
  }

  @JsonCreator
  public CompiledFuncallExpression(
      @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
      @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
      @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
      @JsonProperty("collation") String collation,
      @JsonProperty("logicalExp") List<CompiledExpression> logicalExp,
      @JsonProperty("function") String function,
      @JsonProperty("shape") ShapeTypeEnum shape) {
    super(fieldDependencies, fieldOutputs, typeProvider, collation, logicalExp, function, shape);
  }

  @Override
  public ShapeTypeEnum getShape() {
    // A stored shape wins. Otherwise the type provider, which must then be a FunctionTypeProvider,
    // supplies the shape string, converted by ShapeTypeEnum.fromValue. With neither, the result is
    // null.
    ShapeTypeEnum shape = super.getShape();
    if (shape == null && getTypeProvider() != null) {
      String shapeStr = ((FunctionTypeProvider) this.getTypeProvider()).getShape();
      shape = ShapeTypeEnum.fromValue(shapeStr);
    }
    return shape;
  }

  @Override
  @JsonIgnore
  public List<CompiledExpression> getChildren() {
    return getLogicalExp();
  }

  public void addChildExpression(CompiledExpression compiledLogicalExpression) {
    this.getFieldDependencies().addAll(compiledLogicalExpression.getFieldDependencies());
    getLogicalExp().add(compiledLogicalExpression);
  }

  public void addChildExpressions(CompiledExpression[] compiledLogicalExpression) {
    for (CompiledExpression le : compiledLogicalExpression) {
      addChildExpression(le);
    }
  }

  /**
   * Sets the collation: for $SYS_RECOLLATE$ it is taken from the second child, otherwise it is
   * resolved from the collations of all children.
   */
  public void evaluateCollation() {
    // The recollate function needs at least two arguments, the second a CompiledLiteralExpression
    // whose value is the target collation; otherwise the get or the cast throws.
    if (this.function != null && this.function.equals("$SYS_RECOLLATE$")) {
      CompiledLiteralExpression collationCastValue =
          (CompiledLiteralExpression) getChildren().get(1);
      this.setCollation(collationCastValue.getValue());
      return;
    }

    // Folds each argument's collation into a running result that starts at UNKNOWN; with no
    // arguments the collation stays UNKNOWN.
    String resolvedCollation = "UNKNOWN";
    for (CompiledExpression le : getLogicalExp()) {
      resolvedCollation = CollationUtils.resolveCollation(resolvedCollation, le.getCollation());
    }
    this.setCollation(resolvedCollation);
  }

  @Override
  public String getCollation() {
    // A known type that cannot hold strings has no collation, so null is returned and nothing is
    // stored.
    if (this.getType() != null) {
      if (!this.getType().isSuperSetOf(BasicType.Str)) {
        return null;
      }
    }

    // The first read with no stored collation evaluates and stores it, so later reads return the
    // stored value even if the arguments change.
    if (super.getCollation() == null) {
      this.evaluateCollation();
    }

    return super.getCollation();
  }

  @Override
  public void replaceChildren(Collection<CompiledExpression> newChildren) {
    // Replaces the arguments in place; field dependencies and any stored collation are not
    // recomputed.
    getChildren().clear();
    getChildren().addAll(newChildren);
  }

  @Override
  public CompiledExpression copy() {
    CompiledFuncallExpression retVal = new CompiledFuncallExpression();
    retVal.setFunction(this.getFunction());
    // Uses the getters, so a derived shape and collation are computed and stored on the copy; the
    // arguments are the same objects in a new list.
    retVal.setShape(this.getShape());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.getChildren().addAll(this.getChildren());
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setCollation(this.getCollation());
    return retVal;
  }

  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    // Arguments are deep-copied recursively; the stored shape and collation fields are passed as
    // they are, not derived.
    List<CompiledExpression> childrenWithResolvedTypes =
        getLogicalExp().stream()
            .map(CompiledExpression::deepCopyWithResolvedTypes)
            .collect(Collectors.toList());
    return new CompiledFuncallExpression(
        fieldDependencies,
        fieldOutputs,
        ResolvedTypeProvider.create(typeProvider),
        collation,
        childrenWithResolvedTypes,
        function,
        shape);
  }

  @XmlTransient private boolean cacheHashCode = false;

  @XmlTransient private int hash = 0;

  private void updateHashCode() {
    if (this.hash == 0) {
      this.hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }
  }

  @Override
  public int hashCode() {
    // After cacheHashCode(), the hash is computed once, a zero hash is recomputed on each call,
    // and later field changes are not reflected.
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
      // With caching on, differing hashes reject early, before the reflective comparison.
      if (obj == null || this.hash != obj.hashCode()) {
        return false;
      }
    }
    return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
  }

  public void cacheHashCode() {
    this.hash = 0;
    this.cacheHashCode = true;
  }

  public Deque<Visitable> children() {
    Deque<Visitable> deque = new ArrayDeque<>();
    for (CompiledExpression exp : getLogicalExp()) {
      // Null arguments are left out of the returned deque.
      if (exp != null) {
        deque.add(exp);
      }
    }
    return deque;
  }

  public Element createExternalRepresentation(Stack<Element> children) {
    FunCallExpressionBuilder builder = new FunCallExpressionBuilder();
    for (CompiledExpression exp : getLogicalExp()) {
      // Pops one element per argument, null arguments included, then calls reverseLists on the
      // builder.
      builder.addChild(children.pop());
    }
    builder.reverseLists();
    builder.setFunction(function);
    // Reads the shape field directly, not getShape(), so it must be set or this throws
    // NullPointerException.
    builder.setShape(shape.value());
    builder.setCollation(this.collation);
    return builder.build();
  }
}
