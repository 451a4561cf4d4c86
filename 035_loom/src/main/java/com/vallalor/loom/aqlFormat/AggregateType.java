/*
 * Aggregate operator in a logical query tree, made of measure bindings, group-by bindings and one
 * nested input operator. children() lists whichever of the three are set.
 * createExternalRepresentation later pops one converted element for each listed child, in the same
 * order, so both methods must keep the same null checks and ordering. Equality and hashing work by
 * reflection over the fields, with an optional cached hash.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.AggregateBuilder;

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
        name = "AggregateType",
        propOrder = {"measures", "groupbys", "logicalOp"})
public class AggregateType extends LogicalOpBase {

    @XmlElement(required = true)
    protected ListOfBindingsType measures;

    @XmlElement(required = true)
    protected ListOfBindingsType groupbys;

    // On unmarshalling, the XML element name picks the concrete operator type out of thirteen
    // choices. AggregateType is one of them, so operators can nest recursively.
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

    public ListOfBindingsType getMeasures() {
        return measures;
    }

    public void setMeasures(ListOfBindingsType value) {
        this.measures = value;
    }

    public ListOfBindingsType getGroupbys() {
        return groupbys;
    }

    public void setGroupbys(ListOfBindingsType value) {
        this.groupbys = value;
    }

    public LogicalOpBase getLogicalOp() {
        return logicalOp;
    }

    public void setLogicalOp(LogicalOpBase value) {
        this.logicalOp = value;
    }

    // Excluded from reflective hashing and equality. The cached value stays valid only while the
    // node is not changed after it is computed.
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
        // A null argument skips the hash check and falls through to reflectionEquals.
        if (cacheHashCode && obj != null) {
            updateHashCode();
            if (hash != obj.hashCode()) {
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
        // Resetting to 0 forces one recomputation, so change the node before calling this or call
        // it again afterwards.
        hash = 0;
        cacheHashCode = true;
    }

    @Override
    public Deque<Visitable> children() {
        // The order here fixes the order in which elements are popped later: measures, then
        // groupbys, then logicalOp.
        Deque<Visitable> deque = new ArrayDeque<Visitable>();
        if (measures != null) {
            deque.add(measures);
        }
        if (groupbys != null) {
            deque.add(groupbys);
        }
        if (logicalOp != null) {
            deque.add(logicalOp);
        }
        return deque;
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        AggregateBuilder builder = new AggregateBuilder();
        // Precondition: the stack holds one element for each non-null child, with the first
        // child's element on top. For example, with measures and logicalOp set and groupbys null
        // there are two pops: the first becomes the measures child and the second the input
        // operator.
        if (measures != null) {
            builder.addChild(children.pop());
        }
        if (groupbys != null) {
            builder.addChild(children.pop());
        }
        if (logicalOp != null) {
            builder.addChild(children.pop());
        }
        return builder.build();
    }
}
