/*
 * Named expression used inside binding lists: one compiled expression plus an optional name
 * attribute. The expression is its only traversal child. Conversion pops that child's converted
 * element and sets the name on a binding element. Equality and hashing work by reflection, with an
 * optional cached hash.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.BindingBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "BindingType",
        propOrder = {"logicalExp"})
public class BindingType implements Visitable, ExternallyRepresentable {

    // Six element names each map to one expression class, and the name found in XML selects which
    // one is created.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class)
    })
    protected CompiledExpression logicalExp;

    // Optional attribute, so it may be null.
    @XmlAttribute(name = "name")
    protected String name;

    public CompiledExpression getLogicalExp() {
        return logicalExp;
    }

    public void setLogicalExp(CompiledExpression value) {
        this.logicalExp = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    @XmlTransient private boolean cacheHashCode = false;
    @XmlTransient private int hash = 0;

    private void updateHashCode() {
        if (hash == 0) {
            hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public int hashCode() {
        if (cacheHashCode) {
            updateHashCode();
            return hash;
        } else {
            return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // With caching on, null returns false at once and a differing hash rejects before the
        // reflective comparison.
        if (cacheHashCode) {
            updateHashCode();
            if (obj == null || hash != obj.hashCode()) {
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        // Resets the stored hash so the next call recomputes it. Fields changed after that keep
        // the old cached value.
        hash = 0;
        cacheHashCode = true;
    }

    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> deque = new ArrayDeque<Visitable>();
        // The raw Deque cast skips the generic element check, so logicalExp is added as it is.
        if (logicalExp != null) {
            ((Deque) deque).add(logicalExp);
        }
        return deque;
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        BindingBuilder builder = new BindingBuilder();
        // There is exactly one pop when an expression is set and none otherwise, so the top of the
        // stack must be this binding's expression element.
        if (logicalExp != null) {
            builder.addChild(children.pop());
        }
        // The name is set whether or not an expression exists, and it may be null.
        builder.setName(name);
        return builder.build();
    }
}
