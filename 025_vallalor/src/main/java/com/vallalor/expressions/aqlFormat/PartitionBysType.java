/*
 * Holds the partition-by expressions of an over expression as a list of child elements. Each
 * element name picks its expression class, and the list keeps document order. The type does not
 * extend CompiledExpression, so it cannot appear as an operand itself.
 */
package com.vallalor.expressions.aqlFormat;

import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The partition-by expressions of an over expression.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartitionBysType", propOrder = {
    "logicalExp"
})
public class PartitionBysType {

    // Any of the seven expression kinds can serve as a partition key, nested over expressions
    // included.
    @XmlElements({
        @XmlElement(name = "funcallExp", type = FuncallType.class),
        @XmlElement(name = "identifierExp", type = IdentifierType.class),
        @XmlElement(name = "lookupExp", type = LookupExpType.class),
        @XmlElement(name = "literalExp", type = LiteralExpType.class),
        @XmlElement(name = "overExp", type = OverExpType.class),
        @XmlElement(name = "caseExp", type = CaseExpType.class),
        @XmlElement(name = "fixedExp", type = FixedType.class)
    })
    protected List<CompiledExpression> logicalExp;

    /**
     * The live list: changes to it are changes to this object.
     */
    public List<CompiledExpression> getLogicalExp() {
        // Created on first use, so an over expression with no partition keys yields an empty list,
        // never null.
        if (logicalExp == null) {
            logicalExp = new ArrayList<>();
        }
        return this.logicalExp;
    }
}
