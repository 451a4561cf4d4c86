package com.vallalor.expressions.lang.expressions.api;

import com.vallalor.expressions.extension.LogicalOpExtension;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingParameterTypes;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingReturnType;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;
import com.vallalor.expressions.lang.expressions.compiledExpressions.Expression;
import com.vallalor.expressions.lang.expressions.visitor.ExpressionVisitor;

import jakarta.xml.bind.annotation.XmlTransient;

import java.util.HashSet;
import java.util.Set;

/**
 * Base node for compiled expressions. Every concrete expression type must override copy, because
 * the version here always throws.
 */
public class CompiledExpression extends LogicalOpExtension implements Expression {

    /**
     * The sets are returned directly by the getters, so callers see and can change the live sets.
     * Adding the same name twice keeps one entry.
     */
    final Set<String> fieldDependencies = new HashSet<>();
    final Set<String> fieldOutputs = new HashSet<>();
    /**
     * Keeps track of the current type of this node.
     */
    ExpressionTypeProvider typeProvider;
    /** Optional collation of this expression */
    protected String collation;


    public CompiledExpression() {
        super();
    }

    public CompiledExpression(ExpressionTypeProvider typeProvider) {
        super();
        this.typeProvider = typeProvider;
    }

    /**
     * Get the type restrictions of this Expression from its {@link ExpressionTypeProvider}
     */
    public TypeRestrictions getType() {
        // Throws NullPointerException if no provider was passed to the constructor or to
        // setTypeProvider.
        return typeProvider.getType();
    }

    /**
     * Get the basic type of this Expression.
     */
    public String getTypeStr() {
        return getType().coerceToBasicType().typeStr;
    }

    /**
     * Restrict the current expression by the passed-in restriction.
     *
     * @param typeRestrictions the proposed new restriction on this expression
     *
     * @return did we modify this expression?
     */
    public boolean refine(TypeRestrictions typeRestrictions)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        // Has the same provider precondition as getType. A restriction that conflicts comes back
        // as one of the declared exceptions.
        return typeProvider.refine(typeRestrictions);
    }

    /**
     * Get the dependencies for this Expression
     *
     * @return the dependencies of this expression.
     */
    public Set<String> getFieldDependencies() {
        return fieldDependencies;
    }

    /**
     * Add a new field dependency for this Expression
     *
     * @param expr the new dependency of this expression.
     */
    public void addFieldDependency(String expr) {
        fieldDependencies.add(expr);
    }

    /**
     * Get the fields that are output from this Expression.
     *
     * @return a set of field names that are output from this expression.
     */
    public Set<String> getFieldOutputs() {
        return fieldOutputs;
    }

    /**
     * Add a new field output for this Expression
     *
     * @param expr the new output name of this expression.
     */
    public void addFieldOutputs(String expr) {
        fieldOutputs.add(expr);
    }

    /**
     * Lazily sets the type provider; it is expected to be set only once.
     *
     * @param newTypeProvider the type provider of this expression
     */
    public void setTypeProvider(ExpressionTypeProvider newTypeProvider) {
        // This is checked only when assertions are enabled. Otherwise a second call silently
        // replaces the existing provider.
        assert typeProvider == null;
        typeProvider = newTypeProvider;
    }

    /* visitor */

    @Override
    public <T, Context> T accept(ExpressionVisitor<T, Context> visitor, Context context) {
        return visitor.dispatchVisit(this, context);
    }

    /**
     * Excluded from JAXB binding, so the provider is not written with the expression.
     */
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

    public CompiledExpression copy() {
        // Always throws; subclasses must supply their own copy.
        throw new UnsupportedOperationException("MUST override this method for each expresion type");
    }

}
