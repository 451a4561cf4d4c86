/*
 * Models a function call: the function name and an optional shape are XML attributes, and the
 * arguments are child elements kept in one ordered list. Each argument's element name picks its
 * expression class, so arguments can be any expression kind, nested calls included.
 */
package com.vallalor.expressions.aqlFormat;

import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call over its argument expressions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FuncallType", propOrder = {
    "logicalExp"
})
public class FuncallType extends CompiledExpression {

    // Arguments stay in document order, which is their position in the call.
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
    // The function name is plain text and is not checked against any list of functions here.
    @XmlAttribute(name = "function", required = true)
    protected String function;
    // Optional: this stays null when the attribute is absent, and a null shape is left out when
    // the node is written.
    @XmlAttribute(name = "shape")
    protected ShapeTypeEnum shape;

    public String getFunction() {
        return function;
    }

    public void setFunction(String value) {
        this.function = value;
    }

    public ShapeTypeEnum getShape() {
        return shape;
    }

    public void setShape(ShapeTypeEnum value) {
        this.shape = value;
    }

    /**
     * The live list: changes to it are changes to this object.
     */
    public List<CompiledExpression> getLogicalExp() {
        // Created on first use, so a call with no arguments yields an empty list, not null.
        if (logicalExp == null) {
            logicalExp = new ArrayList<>();
        }
        return this.logicalExp;
    }
}
