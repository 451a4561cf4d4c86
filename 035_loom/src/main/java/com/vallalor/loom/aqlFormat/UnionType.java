/*
 * Describes a union operator made of an optional Fields value for the output columns and a list of
 * inputs, each input bound by element name to one of thirteen operator classes. children() reports
 * the columns first and then each non-null input in list order. createExternalRepresentation pops
 * one built element per reported child, taking the inputs before the columns. After
 * cacheHashCode(), hashCode and equals share a reflective hash computed once.
 */
package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.builder.UnionBuilder;
import java.util.ArrayList;
import java.util.List;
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
 * A logical operator with the rows of all its inputs, in order. Bound as "unionOp" wherever an operator is expected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnionType", propOrder = {
    "columns",
    "logicalOp"
})
public class UnionType
    extends LogicalOpBase
{

    // Element names choose each input's class, and the inputs keep document order; an input may
    // itself be a unionOp.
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
    protected List<LogicalOpBase> logicalOp;
    /** The union's output fields, which every input has. */
    protected Fields columns;
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    // A live list, created on first read. children() and createExternalRepresentation read the
    // field directly, so they treat a null list as no inputs without creating it.
    public List<LogicalOpBase> getLogicalOp() {
        if (logicalOp == null) {
            logicalOp = new ArrayList<LogicalOpBase>();
        }
        return this.logicalOp;
    }

    // Not created on demand: this may return null, in which case no columns child is reported or
    // popped.
    public Fields getColumns() {
        return columns;
    }

    public void setColumns(Fields columns) {
        this.columns = columns;
    }

    @XmlTransient
    private boolean cacheHashCode=false;
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        // A computed hash of 0 is recomputed on every call, since 0 marks the hash as not yet
        // stored.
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
            // Under caching, unequal hash codes return false without comparing fields.
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        // Leaving out the caching fields lets an operator that cached its hash equal one that did
        // not.
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if (columns != null) {
            children.add(columns);
        }
        if(logicalOp!=null) {
            for (Visitable v : logicalOp) {
                if (v!=null)
                    children.add(v);
            }
        }
        return children;
    }

    // The inputs come off the stack last first, so the list is reversed back into the inputs' order; the columns,
    // pushed first, come off last.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        UnionBuilder bldr = new UnionBuilder();
        // With columns c and inputs [a, null, b], children() gave [c, a, b]. The loop pops b then
        // a, reverseLists turns that into [a, b], and only then is c popped. Reversing before the
        // columns element is added keeps it out of the reversal.
        if (logicalOp != null) {
            for (LogicalOpBase op : logicalOp) {
                if (op != null) {
                    bldr.addChild(children.pop());
                }
            }
        }
        bldr.reverseLists();
        if (columns != null) {
            bldr.addChild(children.pop());
        }
        return bldr.build();
    }

}
