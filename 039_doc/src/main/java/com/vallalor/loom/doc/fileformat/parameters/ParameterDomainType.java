/*
 * Kinds of parameter domain; each name matches a ParameterDomain JSON type name.
 */
package com.vallalor.loom.doc.fileformat.parameters;

public enum ParameterDomainType {
    any,
    list,
    range,
    binary,
    system
}
