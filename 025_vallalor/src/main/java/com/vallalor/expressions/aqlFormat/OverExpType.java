/*
 * Models an analytic call with four required children, which propOrder writes in this order: the
 * function call, the order-bys, the partition-bys, then the frame. In the XML, order-bys therefore
 * come before partition-bys.
 */
package com.vallalor.expressions.aqlFormat;

import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An analytic function call over ordered, partitioned rows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OverExpType", propOrder = {
    "funcallExp",
    "orderbys",
    "partitionbys",
    "frame"
})
public class OverExpType extends CompiledExpression {

    // All four elements are marked required for the schema, but the setters accept null.
    @XmlElement(required = true)
    protected FuncallType funcallExp;
    @XmlElement(required = true)
    protected OrderBysType orderbys;
    @XmlElement(required = true)
    protected PartitionBysType partitionbys;
    // FrameType has no fields, so it is written as an empty element.
    @XmlElement(required = true)
    protected FrameType frame;

    public FuncallType getFuncallExp() {
        return funcallExp;
    }

    public void setFuncallExp(FuncallType value) {
        this.funcallExp = value;
    }

    public OrderBysType getOrderbys() {
        return orderbys;
    }

    public void setOrderbys(OrderBysType value) {
        this.orderbys = value;
    }

    public PartitionBysType getPartitionbys() {
        return partitionbys;
    }

    public void setPartitionbys(PartitionBysType value) {
        this.partitionbys = value;
    }

    public FrameType getFrame() {
        return frame;
    }

    public void setFrame(FrameType value) {
        this.frame = value;
    }
}
