/*
 * Holds a case expression's operands as one flat list and turns them into a logical-query element
 * through CaseExpressionBuilder. Each operand's XML element name chooses its concrete expression
 * class, and JSON carries the class in the "caseExpTypeType" property. children hands the non-null
 * operands to a visitor in list order, and createExternalRepresentation later takes their built
 * elements back off a stack. Equality and hashing compare fields by reflection, and the hash can
 * be fixed and cached once cacheHashCode has been called.
 */
package com.vallalor.loom.aqlFormat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.CaseExpressionBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A case expression: the case value, then WHEN/THEN pairs, then the else value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CaseExpType", propOrder = {
    "logicalExp"
})
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "caseExpTypeType")
public class CaseExpType extends CompiledExpression
{
    // The element name picks the operand class, and a nested caseExp makes it possible to read
    // case expressions inside case expressions.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class)
    })
    protected List<CompiledExpression> logicalExp;
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-expression";

    public CaseExpType()
    {
    }

    @JsonCreator
    public CaseExpType(@JsonProperty("fieldDependencies") Set<String> fieldDependencies,
                       @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
                       @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
                       @JsonProperty("collation") String collation,
                       @JsonProperty("logicalExp") List<CompiledExpression> logicalExp)
    {
        super(fieldDependencies, fieldOutputs, typeProvider, collation);
        // The given list is copied, so later changes to the caller's list leave this expression
        // unchanged. A null list stays null until getLogicalExp creates one.
        this.logicalExp = logicalExp == null ? null : new ArrayList<>(logicalExp);
    }

    public List<CompiledExpression> getLogicalExp()
    {
        // Never null: the list is created on first read, and the returned list is live.
        if (logicalExp == null)
        {
            logicalExp = new ArrayList<CompiledExpression>();
        }
        return this.logicalExp;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        // A reflection hash that happens to be zero is computed again on every call, since zero
        // means "not cached".
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    @Override
    public int hashCode() {
        // Once caching is on, the stored hash is not computed again, so the operand list must not
        // change after cacheHashCode.
        if(cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public boolean equals (final Object obj) {
        if(cacheHashCode) {
            updateHashCode();
            // With caching on, a null argument or one with a different hash is rejected before the
            // full field comparison.
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        // Both cache fields are left out, so an expression that caches its hash can still equal
        // one that does not.
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        // Clearing the hash makes the next hashCode or equals call compute it again from the
        // current fields.
        hash=0;
        cacheHashCode=true;
    }

    // Null entries are skipped, as in createExternalRepresentation.
    @Override
    public Deque<Visitable> children() {
        // Keeps list order, so the visitor sees the case value first and the else value last.
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        for (CompiledExpression exp : getLogicalExp()) {
            if (exp != null) {
                children.add(exp);
            }
        }
        return children;
    }

    // Pops once per non-null operand, then restores the operand order.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        CaseExpressionBuilder builder = new CaseExpressionBuilder();
        for (CompiledExpression exp : getLogicalExp()) {
            if (exp != null) {
                // If the operand elements were pushed in operand order, for example case, when,
                // then, else, they are popped as else, then, when, case.
                builder.addChild(children.pop());
            }
        }
        builder.reverseLists();
        return builder.build();
    }
}
