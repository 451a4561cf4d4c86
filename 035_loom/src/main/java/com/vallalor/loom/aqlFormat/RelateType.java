package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A logical operator reading a relation (table) of a connection. Bound as "relationOp" wherever an operator is expected; the compiler does not build it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RelateType")
public class RelateType
    extends LogicalOpBase
{
}
