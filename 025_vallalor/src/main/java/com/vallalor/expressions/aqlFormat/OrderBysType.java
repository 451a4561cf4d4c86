package com.vallalor.expressions.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The order-by entries of an over expression, in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderBysType", propOrder = {
    "expression"
})
public class OrderBysType {

    @XmlElement(name = "expression")
    protected List<OrderBysExpressionType> expression;

    /**
     * The live list: changes to it are changes to this object.
     */
    public List<OrderBysExpressionType> getExpression() {
        if (expression == null) {
            expression = new ArrayList<>();
        }
        return this.expression;
    }
}
