/*
 * Empty base type for logical operation extensions, marked XmlTransient so JAXB maps no element
 * for it.
 */
package com.vallalor.expressions.extension;

import jakarta.xml.bind.annotation.XmlTransient;

@XmlTransient
public class LogicalOpExtension {

}
