/*
 * Compiled identifier expression: an IdentifierType that can be built empty or from its JSON
 * properties, and copied two ways. The JSON constructor is also the path deepCopyWithResolvedTypes
 * takes. A deep copy therefore carries field dependencies, field outputs, collation and
 * identifier, with the type provider replaced by ResolvedTypeProvider.create of it.
 */
package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.aqlFormat.IdentifierType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;

import java.util.Set;

public class CompiledIdentifierExpression extends IdentifierType {
  public CompiledIdentifierExpression() {
    super();
  }

  @JsonCreator
  public CompiledIdentifierExpression(
      @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
      @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
      @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
      @JsonProperty("collation") String collation,
      @JsonProperty("identifier") String identifier) {
    super();
    // A null set from JSON is skipped; otherwise its entries are added to this expression's own
    // sets instead of the given set being stored.
    if (fieldDependencies != null) {
      getFieldDependencies().addAll(fieldDependencies);
    }
    if (fieldOutputs != null) {
      fieldOutputs.forEach(this::addFieldOutputs);
    }
    setTypeProvider(typeProvider);
    setCollation(collation);
    setIdentifier(identifier);
  }

  @Override
  public CompiledExpression copy() {
    CompiledIdentifierExpression retVal = new CompiledIdentifierExpression();
    // Unlike the deep copy, the same type provider object is kept and field outputs are not
    // carried over.
    retVal.setIdentifier(this.getIdentifier());
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }

  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    return new CompiledIdentifierExpression(getFieldDependencies(), getFieldOutputs(),
        ResolvedTypeProvider.create(getTypeProvider()), getCollation(), getIdentifier());
  }
}
