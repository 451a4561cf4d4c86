package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.OutputValueBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice>
 *         &lt;element name="funcallExp" type="{com.elverel.loom.aqlFormat}FuncallType"/>
 *         &lt;element name="identifierExp" type="{com.elverel.loom.aqlFormat}IdentifierType"/>
 *         &lt;element name="lookupExp" type="{com.elverel.loom.aqlFormat}LookupExpType"/>
 *         &lt;element name="literalExp" type="{com.elverel.loom.aqlFormat}LiteralExpType"/>
 *         &lt;element name="overExp" type="{com.elverel.loom.aqlFormat}OverExpType"/>
 *         &lt;element name="caseExp" type="{com.elverel.loom.aqlFormat}CaseExpType"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "logicalExp"
})
@XmlRootElement(name = "output-value")
public class OutputValue
    implements Visitable, ExternallyRepresentable
{

    // The element name decides which expression subclass is created on unmarshal. Only one
    // expression is allowed.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class)
    })
    protected CompiledExpression logicalExp;

    /**
     * Gets the value of the logicalExp property.
     * 
     * @return
     *     possible object is
     *     {@link FuncallType }
     *     {@link IdentifierType }
     *     {@link LookupExpType }
     *     {@link LiteralExpType }
     *     {@link OverExpType }
     *     {@link CaseExpType }
     *     
     */
    public CompiledExpression getLogicalExp() {
        return logicalExp;
    }

    /**
     * Sets the value of the logicalExp property.
     * 
     * @param value
     *     allowed object is
     *     {@link FuncallType }
     *     {@link IdentifierType }
     *     {@link LookupExpType }
     *     {@link LiteralExpType }
     *     {@link OverExpType }
     *     {@link CaseExpType }
     *     
     */
    public void setLogicalExp(CompiledExpression value) {
        this.logicalExp = value;
    }

    // Stays false until cacheHashCode() is called, so by default hash and equality always reflect
    // the current fields.
    @XmlTransient
    private boolean cacheHashCode=false;
    // Zero is the "not computed" marker, so a real hash of zero is never kept and is recomputed
    // each time.
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    @Override
    public int hashCode() {
        if(cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    // When cached, a differing hash rejects before any field-by-field reflection. Matching hashes
    // are always checked in full.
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

    // Resets the cache and switches it on. The fields must not change afterwards, or hashCode()
    // returns the stale value.
    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // There is at most one child, and it is listed only when set. createExternalRepresentation
    // relies on the same check.
    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if(logicalExp!=null) {
            children.add(logicalExp);
        }
        return children;
    }

    // Pops exactly one element when an expression is set and none otherwise. This matches
    // children(), so the stack stays balanced for the enclosing node.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        OutputValueBuilder bldr = new OutputValueBuilder();
        if (logicalExp != null) {
            bldr.addChild(children.pop());
        }
        return bldr.build();
    }

}
