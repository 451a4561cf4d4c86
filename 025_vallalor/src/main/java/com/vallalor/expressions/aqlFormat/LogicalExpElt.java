/*
 * Wraps exactly one expression in a "logicalExpElt" root element, so a single expression tree can
 * be marshalled or unmarshalled as a whole document.
 */
package com.vallalor.expressions.aqlFormat;

import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A root element holding one logical expression.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "logicalExp"
})
@XmlRootElement(name = "logicalExpElt")
public class LogicalExpElt {

    // A single field, not a list: it holds one child, and the element name picks the class, so a
    // <literalExp> child becomes a LiteralExpType.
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

    // Returns null when the document has no expression child or nothing has been set.
    public CompiledExpression getLogicalExp() {
        return logicalExp;
    }

    public void setLogicalExp(CompiledExpression value) {
        this.logicalExp = value;
    }
}
