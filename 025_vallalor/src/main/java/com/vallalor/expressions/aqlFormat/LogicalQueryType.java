package com.vallalor.expressions.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root of a serialized logical query ("logical-query" element).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalQueryType")
public class LogicalQueryType {
}
