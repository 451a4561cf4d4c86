/*
 * Describes a filter operator made of a predicate and one input operator, bound by element name to
 * one of thirteen operator classes. children() reports the predicate and then the input, each only
 * when present. createExternalRepresentation pops exactly that many built elements before building
 * the select element. After cacheHashCode(), the reflective hash is computed once and reused by
 * hashCode and equals.
 */
package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.builder.SelectBuilder;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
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

/**
 * A logical operator that keeps the rows of its input matching a predicate. Bound as "selectOp" wherever an operator
 * is expected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectType", propOrder = {
    "predicate",
    "logicalOp"
})
public class SelectType
    extends LogicalOpBase
{

    // Required in the XML binding, but it can be null in memory through the setter; children() and
    // createExternalRepresentation both check for that.
    @XmlElement(required = true)
    protected Predicate predicate;
    // The element name picks the input's class, so a selectOp inside a selectOp nests one filter
    // in another.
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
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    public Predicate getPredicate() {
        return predicate;
    }

    public void setPredicate(Predicate value) {
        this.predicate = value;
    }

    public LogicalOpBase getLogicalOp() {
        return logicalOp;
    }

    public void setLogicalOp(LogicalOpBase value) {
        this.logicalOp = value;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        // A hash of 0 is never kept as cached and is recomputed each time; values set after
        // cacheHashCode() are not reflected in the stored hash.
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
            // Under caching, a mismatched hash code from the other object returns false before the
            // reflective comparison.
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        // The caching fields are excluded so cached and uncached instances can still be equal.
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // Lists the predicate before the input operator, like ProjectType's expressions.
    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if(predicate!=null) {
            children.add(predicate);
        }
        if(logicalOp!=null) {
            children.add(logicalOp);
        }
        return children;
    }

    // One element is popped for each present field; the builder tells the predicate from the operator by type.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        SelectBuilder bldr = new SelectBuilder();
        // Both checks read the fields, not the popped values, so a missing predicate or input
        // means one pop fewer, matching children(). With both present, two pops are made; since
        // the first one popped need not be the predicate's, no reversal is done.
        if (predicate != null) {
            bldr.addChild(children.pop());
        }
        if (logicalOp != null) {
            bldr.addChild(children.pop());
        }
        return bldr.build();
    }

}
