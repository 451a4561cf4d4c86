/*
 * A JAXB-bound FIXED node with exactly two child elements; propOrder makes marshalling write
 * funcallExp before fixedGroupBys.
 */
package com.vallalor.expressions.aqlFormat;

import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A FIXED level-of-detail expression: an aggregate function call and its group-by expressions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FixedType", propOrder = {
    "funcallExp",
    "fixedGroupBys"
})
public class FixedType extends CompiledExpression {

    // required marks the element as mandatory in the schema; the setters accept null and do no
    // checking.
    @XmlElement(required = true)
    protected FuncallType funcallExp;
    @XmlElement(required = true)
    protected FixedGroupBysType fixedGroupBys;

    public FuncallType getFuncallExp() {
        return funcallExp;
    }

    public void setFuncallExp(FuncallType value) {
        this.funcallExp = value;
    }

    public FixedGroupBysType getFixedGroupBys() {
        return fixedGroupBys;
    }

    public void setFixedGroupBys(FixedGroupBysType value) {
        this.fixedGroupBys = value;
    }
}
