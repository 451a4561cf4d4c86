package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A logical operator that turns columns of its input into rows. Bound as "unpivotOp" wherever an operator is expected; the compiler does not build it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnpivotType")
public class UnpivotType
    extends LogicalOpBase
{
}
