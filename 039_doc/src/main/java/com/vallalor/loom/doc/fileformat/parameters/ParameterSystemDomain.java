/*
 * Marks a parameter domain as the system kind, which ParameterScope pairs only with timestamp
 * parameters.
 */
package com.vallalor.loom.doc.fileformat.parameters;

public class ParameterSystemDomain<T> extends ParameterDomain {
    @Override
    protected ParameterDomainType getParameterDomainType() {
        return ParameterDomainType.system;
    }
}
