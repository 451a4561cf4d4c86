/*
 * Holds the ordered list of order-by entries and turns it into an order-bys element. children()
 * hands the non-null entries to the caller in list order. createExternalRepresentation then takes
 * one already built element per such entry off the stack and restores list order before building.
 * The hash, cacheHashCode field and cacheHashCode() work together: once caching is switched on,
 * the reflective hash is computed on first use and reused by both hashCode and equals.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.OrderBysBuilder;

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
 * The order-by entries of an order, top-n or over expression, in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderBysType", propOrder = {
    "expression"
})
public class OrderBysType
    implements Visitable, ExternallyRepresentable
{

    // May stay null until read through getExpression. Reflective equality and hashing treat a null
    // list and an empty list as different values, so a read through the getter can change their
    // result.
    @XmlElement(name = "expression", required = true)
    protected List<OrderBysExpressionType> expression;

    public List<OrderBysExpressionType> getExpression() {
        // Never null: the list is created on first read, and the returned list is live.
        if (expression == null) {
            expression = new ArrayList<OrderBysExpressionType>();
        }
        return this.expression;
    }

    public void setExpression(List<OrderBysExpressionType> value) {
        this.expression = value;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        // Zero means not yet computed, so a reflective hash that happens to be 0 is recomputed on
        // every call. The stored value is not refreshed when fields change after cacheHashCode().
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

    @Override
    public boolean equals (final Object obj) {
        if(cacheHashCode) {
            updateHashCode();
            // With caching on, differing hash codes settle inequality without the reflective field
            // walk; equal hashes still fall through to the full comparison.
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        // hash and cacheHashCode are excluded so an instance that has cached its hash still equals
        // one that has not.
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // Null entries are skipped. createExternalRepresentation skips the same entries so its pop
    // count matches.
    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if(expression!=null) {
            for (Visitable v : expression) {
                if (v!=null)
                    children.add(v);
            }
        }
        return children;
    }

    // Pops once per non-null entry; pops come most recent first, so the builder's lists are
    // reversed afterwards.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        OrderBysBuilder bldr = new OrderBysBuilder();
        // With entries [a, null, b], children() reported a and b, so two elements are popped: b's
        // first, then a's, and reverseLists restores [a, b]. The getter creates the list when it
        // is null, so the loop then runs zero times.
        for (Visitable v: getExpression()) {
            if (v!=null) {
                bldr.addChild(children.pop());
            }
        }
        bldr.reverseLists();
        return bldr.build();
    }
}
