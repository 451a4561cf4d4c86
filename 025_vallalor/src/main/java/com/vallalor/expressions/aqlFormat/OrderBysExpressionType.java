/*
 * Models one order-by entry of an over expression: a single child expression plus a required
 * "direction" attribute. OrderBysType keeps these entries in a list, so their document order is
 * the sort order. It does not extend CompiledExpression, so it cannot be used as an operand. The
 * nested adapter converts the direction enum to and from its attribute text.
 */
package com.vallalor.expressions.aqlFormat;

import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import com.elverel.maestro.logicalQuery.instance.OrderByDirectionEnum;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One order-by entry of an over expression: an expression and its direction ("asc" or "desc").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderBysExpressionType", propOrder = {
    "logicalExp"
})
public class OrderBysExpressionType {

    // A single expression to sort on; its element name picks its class, just as it does for
    // operands elsewhere.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class),
        @XmlElement(name = "fixedExp", type = FixedType.class)
    })
    protected CompiledExpression logicalExp;
    // Required in the schema; the setter still accepts null.
    @XmlAttribute(name = "direction", required = true)
    @XmlJavaTypeAdapter(DirectionAdapter.class)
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

    /**
     * Writes the direction as its value ("asc", "desc").
     */
    public static class DirectionAdapter extends XmlAdapter<String, OrderByDirectionEnum> {
        /**
         * A missing attribute stays null; any other text is passed to fromValue.
         */
        @Override
        public OrderByDirectionEnum unmarshal(String v) {
            return v == null ? null : OrderByDirectionEnum.fromValue(v);
        }

        @Override
        public String marshal(OrderByDirectionEnum v) {
            // Writes the enum's value text, such as "asc" or "desc"; null gives null.
            return v == null ? null : v.value();
        }
    }
}
