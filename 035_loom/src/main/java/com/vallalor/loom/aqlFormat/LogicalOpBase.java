/*
 * Common root of the logical operators, giving each one a comment attribute and defaults for the
 * Visitable and ExternallyRepresentable calls. The XmlSeeAlso list lets JAXB bind the listed
 * subclasses from the base type, and Jackson writes a logicalOpBaseType property naming the
 * concrete class so it can rebuild the right subclass. An operator that does not override
 * cacheHashCode or createExternalRepresentation throws a RuntimeException when either is called.
 */
package com.vallalor.loom.aqlFormat;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

/**
 * Base type for logical operators
 *
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalOpBase")
@XmlSeeAlso({
    OrderType.class,
    JoinType.class,
    ValuesToColumnsType.class,
    DomainType.class,
    RelateType.class,
    AggregateType.class,
    UnpivotType.class,
    TuplesType.class,
    AnalyticsType.class,
    ProjectType.class,
    SelectType.class,
    TopNType.class,
    UnionType.class
})
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "logicalOpBaseType")
public class LogicalOpBase implements Visitable, ExternallyRepresentable
{

    // Optional free-text attribute; it stays null when the XML omits it.
    @XmlAttribute(name = "comment")
    protected String comment;

    /**
     * Gets the value of the comment property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getComment()
    {
        return comment;
    }

    /**
     * Sets the value of the comment property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setComment(String value)
    {
        this.comment = value;
    }

    @Override
    public void cacheHashCode()
    {
        throw new java.lang.RuntimeException("Missing cacheHashCode in logical operator.");
    }

    @Override
    public Deque<Visitable> children()
    {
        // With no override, a traversal sees the operator as a leaf and queues nothing below it.
        return new ArrayDeque<Visitable>();
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children)
    {
        // Each concrete operator must supply its own builder; this default produces no element.
        throw new java.lang.RuntimeException("Missing external representation.");
    }
}
