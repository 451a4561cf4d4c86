/*
 * Binds an XML default-value element that holds at most one expression and turns it into an
 * external Element through DefaultValueBuilder. The element name picks one of six expression
 * classes. children() and createExternalRepresentation agree: each exposes or consumes one child
 * exactly when logicalExp is non-null. Equality and hashing are reflective over the fields,
 * leaving out the two caching fields.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.DefaultValueBuilder;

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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "logicalExp"
})
@XmlRootElement(name = "default-value")
public class DefaultValue implements Visitable, ExternallyRepresentable {

    // On unmarshalling, the XML element name selects the concrete class; for example, a literalExp
    // element yields a LiteralExpType. On marshalling, the object's class picks the element name.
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
    
    // Both caching fields are skipped by XML binding and excluded by name from the reflective hash
    // and equality, so they never affect either result.
    @XmlTransient
    private boolean cacheHashCode = false;
    
    @XmlTransient
    private int hash = 0;

    private void updateHashCode() {
        // Zero means the hash is not yet computed, so a state whose reflective hash really is 0 is
        // recomputed on every call.
        if (hash == 0) {
            hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }
    
    @Override
    public int hashCode() {
        if (cacheHashCode) {
            updateHashCode();
            return hash;
        }
        return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    @Override
    public boolean equals(Object obj) {
        // With caching on, a null obj or a hash mismatch returns false without the field-by-field
        // comparison.
        if (cacheHashCode) {
            updateHashCode();
            if (obj == null || this.hash != obj.hashCode()) {
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        // Resetting to 0 makes the next hashCode or equals call recompute from the current fields.
        this.hash = 0;
        this.cacheHashCode = true;
    }

    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> deque = new ArrayDeque<>();
        if (logicalExp != null) {
            deque.add(logicalExp);
        }
        return deque;
    }
    
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        DefaultValueBuilder builder = new DefaultValueBuilder();
        // A pop happens only when children() listed the expression, so that child's built element
        // must be on top of the stack. With no expression nothing is popped and the builder gets
        // no child.
        if (logicalExp != null) {
            builder.addChild(children.pop());
        }
        return builder.build();
    }

}
