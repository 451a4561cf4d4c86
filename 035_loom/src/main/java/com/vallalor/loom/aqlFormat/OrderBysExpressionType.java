/*
 * Holds a single order-by expression and its direction and turns them into an external order-by
 * element. children() yields that expression if present. createExternalRepresentation pops exactly
 * one finished element for it, or none when it is null, before setting the direction. Hashing and
 * equality are reflective over the expression and direction. After cacheHashCode() the hash is
 * fixed until that method is called again.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.OrderBysExpressionBuilder;
import com.elverel.maestro.logicalQuery.instance.OrderByDirectionEnum;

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
 * One order-by entry: an expression and its direction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderBysExpressionType", propOrder = {
    "logicalExp"
})
public class OrderBysExpressionType
    implements Visitable, ExternallyRepresentable
{

    // This is a single expression rather than a list, written under one of six element names
    // according to its class.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class)
    })
    protected CompiledExpression logicalExp;
    // The direction is required in XML, yet it is passed to the builder even when null, since no
    // check is made.
    @XmlAttribute(name = "direction", required = true)
    protected OrderByDirectionEnum direction;

    public CompiledExpression getLogicalExp() {
        return logicalExp;
    }

    public void setLogicalExp(CompiledExpression value) {
        this.logicalExp = value;
    }

    public OrderByDirectionEnum getDirection() {
        return direction;
    }

    public void setDirection(OrderByDirectionEnum value) {
        this.direction = value;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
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

    // With caching on, a null or differently hashed argument gives false at once; otherwise the
    // reflective comparison of expression and direction decides.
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

    @Override
    public Deque<Visitable> children() {
        // The deque holds at most one child, so createExternalRepresentation never pops more than
        // once.
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if (logicalExp != null) {
            children.add(logicalExp);
        }
        return children;
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        OrderBysExpressionBuilder bldr = new OrderBysExpressionBuilder();
        // This null check matches children(): with no expression nothing was visited, so nothing
        // is popped. With at most one child, no list reversal is needed.
        if (logicalExp != null) {
            bldr.addChild(children.pop());
        }
        // The direction is applied after the child and does not depend on it.
        bldr.setDirection(direction);
        return bldr.build();
    }
}
