package com.vallalor.loom.aqlFormat;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.UnpivotBuilder;
import com.vallalor.loom.lang.api.Visitable;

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
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A logical operator that turns columns of its input into rows. Bound as "unpivotOp" wherever an operator is
 * expected: each list of bindings gives one output row per input row, its bindings naming the new columns and the
 * value each takes (an input column or a literal); the other input columns are passed through.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnpivotType", propOrder = {
    "expressions",
    "logicalOp"
})
public class UnpivotType
    extends LogicalOpBase
{

    protected List<ListOfBindingsType> expressions;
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

    public List<ListOfBindingsType> getExpressions() {
        if (expressions == null) {
            expressions = new ArrayList<ListOfBindingsType>();
        }
        return this.expressions;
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
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        for (ListOfBindingsType expression : getExpressions()) {
            if (expression != null) {
                children.add(expression);
            }
        }
        if (logicalOp != null) {
            children.add(logicalOp);
        }
        return children;
    }

    // The input comes off the stack first, then the lists of bindings last first; the builder tells them apart by
    // type, and the lists are reversed back into their order.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        UnpivotBuilder bldr = new UnpivotBuilder();
        for (int i = children().size(); i > 0; i--) {
            bldr.addChild(children.pop());
        }
        bldr.reverseLists();
        return bldr.build();
    }

}
