/*
 * Empty common root for the logical expressions; its XmlSeeAlso list makes JAXB aware of the seven
 * listed subclasses whenever this base type is bound.
 */
package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Base type for logical expressions
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalExpBase")
@XmlSeeAlso({
    FuncallType.class,
    IdentifierType.class,
    LookupExpType.class,
    LiteralExpType.class,
    CaseExpType.class,
    OverExpType.class,
    FixedType.class
})
public class LogicalExpBase
{
}
