package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A logical operator that keeps the rows of its input matching a predicate. Bound as "selectOp" wherever an operator is expected; the compiler does not build it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectType")
public class SelectType
    extends LogicalOpBase
{
}
