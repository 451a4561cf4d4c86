package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.maestro.logicalQuery.Element;

import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * The minimal class name is written to "compiledExpressionType", so each subclass deserializes
 * back to its own type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "compiledExpressionType")
public class CompiledExpression implements Visitable, ExternallyRepresentable {
    protected final Set<String> fieldDependencies;
    protected final Set<String> fieldOutputs;
    protected ExpressionTypeProvider typeProvider;

    // Collation info for String values. Should be null for non-String types.
    protected String collation;

    public CompiledExpression() {
        fieldDependencies = new HashSet<>();
        fieldOutputs = new HashSet<>();
    }

    public CompiledExpression(ExpressionTypeProvider typeProvider) {
        this.typeProvider = typeProvider;
        this.fieldDependencies = new HashSet<>();
        this.fieldOutputs = new HashSet<>();
    }

    /**
     * Stores the given sets by reference; if JSON lacks them they are null, and addFieldDependency
     * or addFieldOutputs then throws.
     */
    @JsonCreator
    public CompiledExpression(
            @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
            @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
            @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
            @JsonProperty("collation") String collation) {
        this.fieldDependencies = fieldDependencies;
        this.fieldOutputs = fieldOutputs;
        this.typeProvider = typeProvider;
        this.collation = collation;
    }

    /**
     * Kept out of JSON because typeProvider is serialized itself; null when no provider is set.
     */
    @JsonIgnore
    public TypeRestrictions getType() {
        return typeProvider == null ? null : typeProvider.getType();
    }

    /**
     * Throws NullPointerException when typeProvider is null. The provider is mutated, so every
     * expression holding the same provider sees the narrower type.
     */
    public boolean refine(TypeRestrictions typeRestrictions)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        return typeProvider.refine(typeRestrictions);
    }

    /**
     * Returns the live set; changes to it change this expression.
     */
    public Set<String> getFieldDependencies() {
        return fieldDependencies;
    }

    public void addFieldDependency(String expr) {
        fieldDependencies.add(expr);
    }

    /**
     * Returns the live set; changes to it change this expression.
     */
    public Set<String> getFieldOutputs() {
        return fieldOutputs;
    }

    public void addFieldOutputs(String expr) {
        fieldOutputs.add(expr);
    }

    public void setTypeProvider(ExpressionTypeProvider newTypeProvider) {
        this.typeProvider = newTypeProvider;
    }

    @XmlTransient
    public ExpressionTypeProvider getTypeProvider() {
        return typeProvider;
    }

    @XmlTransient
    public String getCollation() {
        return collation;
    }

    public void setCollation(String value) {
        this.collation = value;
    }

    /**
     * Call this method if you need to add an expression to multiple relations
     */
    public CompiledExpression copy() {
        throw new UnsupportedOperationException("MUST override this method for each expresion type");
    }

    /**
     * Deep copies the expression recursively (especially the {@link ExpressionTypeProvider}s) in order to avoid
     * side effects otherwise caused by the refinements performed by {@link #refine(TypeRestrictions)}. This method
     * assumes the CompiledExpression was compiled with all types in the expression tree fully resolved.
     *
     * @throws IllegalStateException if the above assumption isn't upheld
     */
    public CompiledExpression deepCopyWithResolvedTypes() {
        throw new UnsupportedOperationException("MUST override this method for each expression type");
    }

    public boolean hasResolvedType() {
        // This check is not perfect: we may still be missing fields wrapped in a resolved/unresolved
        // op expression.
        // E.g. ConcatExpression with a resolved return type but some unresolved children.
        return this.typeProvider instanceof ResolvedTypeProvider;
    }

    /**
     * Leaf default: a fresh empty deque on each call, so there are no children to visit.
     */
    @Override
    public Deque<Visitable> children() {
        return new ArrayDeque<>();
    }

    /**
     * The base version always throws; each concrete expression must override it.
     */
    @Override
    public void cacheHashCode() {
        throw new RuntimeException("Expression missing cacheHashCode.");
    }

    /**
     * Returns the {@link Element} associated with the {@link CompiledExpression} that it is called on.
     * @param children external representation of the children of this expression.
     */
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        throw new RuntimeException("Missing external representation.");
    }
}
