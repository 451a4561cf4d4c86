/*
 * Represents a reference to one field by name, as a compiled expression that forms a leaf of the
 * expression tree. It has no children, and createExternalRepresentation builds an identifier
 * element from the stored name alone. Hashing and equality are reflective over the fields, minus
 * the two cache fields. cacheHashCode() switches to a stored hash that is computed once.
 */
package com.vallalor.loom.aqlFormat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.IdentifierExpressionBuilder;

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
 * A reference to a field by its (bracketed) name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifierType")
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "identifierTypeType")
public class IdentifierType extends CompiledExpression
{
    /**
     * The name is passed to the builder exactly as stored, with no trimming or checking here.
     */
    @XmlAttribute(name = "identifier", required = true)
    protected String identifier;
    /**
     * This is fixed text shared with the other expression classes here, and it does not vary by
     * instance.
     */
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-expression";

    public String getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(String value)
    {
        this.identifier = value;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    /**
     * Without caching, each call walks the fields again, so the result follows any change to the
     * identifier.
     */
    @Override
    public int hashCode() {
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
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        // Resets the stored hash so that the next hashCode() or equals() computes it from the
        // current identifier.
        hash=0;
        cacheHashCode=true;
    }

    // A leaf: no children to visit.
    @Override
    public Deque<Visitable> children() {
        return new ArrayDeque<Visitable>();
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        // The shared stack is ignored, since a leaf consumes no child elements.
        return new IdentifierExpressionBuilder().setIdentifier(identifier).build();
    }
}
