/*
 * Analytic operator in a logical query tree: one list of bindings applied over one nested input
 * operator. children() lists the parts that are set, bindings first. createExternalRepresentation
 * pops one converted element for each of those parts in the same order. Equality and hashing work
 * by reflection over the fields, with a cached hash once cacheHashCode has been called.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.AnalyticsBuilder;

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
        name = "AnalyticsType",
        propOrder = {"bindings", "logicalOp"})
public class AnalyticsType extends LogicalOpBase {

    // Required by the schema but may still be null in memory. Traversal and conversion both skip
    // it when it is absent.
    @XmlElement(required = true)
    protected ListOfBindingsType bindings;

    // The element name in XML decides which of the thirteen operator subclasses is created. This
    // includes AnalyticsType itself, so operators can nest.
    @XmlElements({
        @XmlElement(name = "tuplesOp", type = TuplesType.class),
        @XmlElement(name = "relationOp", type = RelateType.class),
        @XmlElement(name = "selectOp", type = SelectType.class),
        @XmlElement(name = "projectOp", type = ProjectType.class),
        @XmlElement(name = "unpivotOp", type = UnpivotType.class),
        @XmlElement(name = "aggregateOp", type = AggregateType.class),
        @XmlElement(name = "analyticOp", type = AnalyticsType.class),
        @XmlElement(name = "orderOp", type = OrderType.class),
        @XmlElement(name = "topnOp", type = TopNType.class),
        @XmlElement(name = "joinOp", type = JoinType.class),
        @XmlElement(name = "unionOp", type = UnionType.class),
        @XmlElement(name = "domainOp", type = DomainType.class),
        @XmlElement(name = "valuesToColumnsOp", type = ValuesToColumnsType.class)
    })
    protected LogicalOpBase logicalOp;

    // Constant bound to the required "class" attribute, always "logical-operator".
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    public ListOfBindingsType getBindings() {
        return bindings;
    }

    public void setBindings(ListOfBindingsType value) {
        this.bindings = value;
    }

    public LogicalOpBase getLogicalOp() {
        return logicalOp;
    }

    public void setLogicalOp(LogicalOpBase value) {
        this.logicalOp = value;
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
        // With caching on, null returns false at once and a differing hash rejects early. Without
        // caching, every comparison goes to reflectionEquals.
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
        // The order here, bindings then logicalOp, is the order createExternalRepresentation
        // expects to pop.
        Deque<Visitable> deque = new ArrayDeque<Visitable>();
        if (bindings != null) {
            deque.add(bindings);
        }
        if (logicalOp != null) {
            deque.add(logicalOp);
        }
        return deque;
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        AnalyticsBuilder builder = new AnalyticsBuilder();
        // For example, if only logicalOp is set, children listed one entry and the single pop here
        // becomes the input operator.
        if (bindings != null) {
            builder.addChild(children.pop());
        }
        if (logicalOp != null) {
            builder.addChild(children.pop());
        }
        return builder.build();
    }
}
