package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A logical operator that keeps the top rows of its input by an order. Bound as "topnOp" wherever an operator is expected; the compiler does not build it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TopNType")
public class TopNType
    extends LogicalOpBase
{
}
