package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.PredicateBuilder;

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
@XmlRootElement(name = "predicate")
public class Predicate
    implements Visitable, ExternallyRepresentable
{

    // Exactly one expression. The element name chosen on unmarshal determines its concrete
    // subclass.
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


    // Caching starts disabled. Only cacheHashCode() turns it on.
    @XmlTransient
    private boolean cacheHashCode=false;
    // Zero is the "not computed" sentinel, so a reflected hash of zero is recalculated on every
    // call.
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    // After caching is enabled, later edits to the expression are not reflected in the returned
    // hash.
    @Override
    public int hashCode() {
        if(cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    // A cached hash that differs from the other object's hash ends the check early. Equal hashes
    // still need a full reflective comparison.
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
        hash=0;
        cacheHashCode=true;
    }

    // A missing expression contributes no child. The null check must stay matched with
    // createExternalRepresentation.
    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if(logicalExp!=null) {
            children.add(logicalExp);
        }
        return children;
    }

    // Takes one element from the stack only when an expression is present, mirroring children().
    // Popping when none was pushed would consume the sibling's or parent's element.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        PredicateBuilder bldr = new PredicateBuilder();
        if (logicalExp != null) {
            bldr.addChild(children.pop());
        }
        return bldr.build();
    }

}
