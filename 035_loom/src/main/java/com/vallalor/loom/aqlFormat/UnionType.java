package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A logical operator that appends the rows of its inputs. Bound as "unionOp" wherever an operator is expected; the compiler does not build it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnionType")
public class UnionType
    extends LogicalOpBase
{
}
