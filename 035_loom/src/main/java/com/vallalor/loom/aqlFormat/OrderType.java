package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.OrderBuilder;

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
 * <p>Java class for OrderType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OrderType">
 *   &lt;complexContent>
 *     &lt;extension base="{com.elverel.loom.aqlFormat}LogicalOpBase">
 *       &lt;sequence>
 *         &lt;element name="orderbys" type="{com.elverel.loom.aqlFormat}OrderBysType"/>
 *         &lt;choice>
 *           &lt;element name="tuplesOp" type="{com.elverel.loom.aqlFormat}TuplesType"/>
 *           &lt;element name="relationOp" type="{com.elverel.loom.aqlFormat}RelateType"/>
 *           &lt;element name="selectOp" type="{com.elverel.loom.aqlFormat}SelectType"/>
 *           &lt;element name="projectOp" type="{com.elverel.loom.aqlFormat}ProjectType"/>
 *           &lt;element name="unpivotOp" type="{com.elverel.loom.aqlFormat}UnpivotType"/>
 *           &lt;element name="aggregateOp" type="{com.elverel.loom.aqlFormat}AggregateType"/>
 *           &lt;element name="analyticOp" type="{com.elverel.loom.aqlFormat}AnalyticsType"/>
 *           &lt;element name="orderOp" type="{com.elverel.loom.aqlFormat}OrderType"/>
 *           &lt;element name="topnOp" type="{com.elverel.loom.aqlFormat}TopNType"/>
 *           &lt;element name="joinOp" type="{com.elverel.loom.aqlFormat}JoinType"/>
 *           &lt;element name="unionOp" type="{com.elverel.loom.aqlFormat}UnionType"/>
 *           &lt;element name="domainOp" type="{com.elverel.loom.aqlFormat}DomainType"/>
 *           &lt;element name="valuesToColumnsOp" type="{com.elverel.loom.aqlFormat}ValuesToColumnsType"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *       &lt;attribute name="class" use="required" type="{http://www.w3.org/2001/XMLSchema}string" fixed="logical-operator" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderType", propOrder = {
    "orderbys",
    "logicalOp"
})
public class OrderType
    extends LogicalOpBase
{

    // Required by the schema, but nothing here enforces it. A null value is left out of children()
    // and out of the built element.
    @XmlElement(required = true)
    protected OrderBysType orderbys;
    // During unmarshalling, the element name picks the subclass. During marshalling, the runtime
    // class picks the element name. Only one input operator is allowed, and an operator class not
    // listed here has no element name.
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
    // The schema fixes this attribute to the same "logical-operator" value on every operator type.
    @XmlAttribute(name = "class", required = true)
    public static final String CLASS = "logical-operator";

    /**
     * Gets the value of the orderbys property.
     * 
     * @return
     *     possible object is
     *     {@link OrderBysType }
     *     
     */
    public OrderBysType getOrderbys() {
        return orderbys;
    }

    /**
     * Sets the value of the orderbys property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrderBysType }
     *     
     */
    public void setOrderbys(OrderBysType value) {
        this.orderbys = value;
    }

    /**
     * Gets the value of the logicalOp property.
     * 
     * @return
     *     possible object is
     *     {@link TuplesType }
     *     {@link RelateType }
     *     {@link SelectType }
     *     {@link ProjectType }
     *     {@link UnpivotType }
     *     {@link AggregateType }
     *     {@link AnalyticsType }
     *     {@link OrderType }
     *     {@link TopNType }
     *     {@link JoinType }
     *     {@link UnionType }
     *     {@link DomainType }
     *     {@link ValuesToColumnsType }
     *     
     */
    public LogicalOpBase getLogicalOp() {
        return logicalOp;
    }

    /**
     * Sets the value of the logicalOp property.
     * 
     * @param value
     *     allowed object is
     *     {@link TuplesType }
     *     {@link RelateType }
     *     {@link SelectType }
     *     {@link ProjectType }
     *     {@link UnpivotType }
     *     {@link AggregateType }
     *     {@link AnalyticsType }
     *     {@link OrderType }
     *     {@link TopNType }
     *     {@link JoinType }
     *     {@link UnionType }
     *     {@link DomainType }
     *     {@link ValuesToColumnsType }
     *     
     */
    public void setLogicalOp(LogicalOpBase value) {
        this.logicalOp = value;
    }

    // Only cacheHashCode() turns this on. Until then, every hashCode() call recomputes the hash by
    // reflection.
    @XmlTransient
    private boolean cacheHashCode=false;
    // Zero means "not computed yet". An object whose reflected hash really is zero is recomputed
    // on every call.
    @XmlTransient
    private int hash=0;

    private void updateHashCode() {
        if(hash==0) hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }

    // Once caching is on, the stored value is returned even if fields change later. Enable it only
    // on a tree that will not be edited again.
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
        // With caching on, a hash mismatch returns false without the reflective field comparison.
        // Equal hashes still go on to the full comparison.
        if(cacheHashCode) {
            updateHashCode();
            if(obj == null || hash != obj.hashCode()){
                return false;
            }
        }
        return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    // Clears any earlier cached value, so the next hashCode() call recomputes it from the current
    // fields.
    @Override
    public void cacheHashCode() {
        hash=0;
        cacheHashCode=true;
    }

    // The order and null checks here must match createExternalRepresentation, which pops one
    // converted element for each child listed.
    @Override
    public Deque<Visitable> children() {
        Deque<Visitable> children = new ArrayDeque<Visitable>();
        if(orderbys!=null) {
            children.add(orderbys);
        }
        if(logicalOp!=null) {
            children.add(logicalOp);
        }
        return children;
    }

    // Expects the stack to hold one element for each child listed by children(), pushed by a
    // post-order walk. Each present field pops one element, most recent first. With both fields
    // set, exactly two are taken, and anything below them is left for the parent.
    @Override
    public Element createExternalRepresentation(Stack<Element> children) {
        OrderBuilder bldr = new OrderBuilder();
        if (orderbys != null) {
            bldr.addChild(children.pop());
        }
        if (logicalOp != null) {
            bldr.addChild(children.pop());
        }
        return bldr.build();
    }

}
