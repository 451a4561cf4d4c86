/*
 * Binary kind of parameter domain, selected by JSON type "binary"; it holds no fields.
 */
package com.vallalor.loom.doc.fileformat.parameters;

public class ParameterBinaryDomain<T> extends ParameterDomain {
    public ParameterBinaryDomain() {
    }

    @Override
    protected ParameterDomainType getParameterDomainType() {
        return ParameterDomainType.binary;
    }
}
