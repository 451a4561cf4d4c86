package com.vallalor.loom.doc.fileformat.parameters;

/**
 * This class is to support the `any` range type for parameter domains.
 * It allows for any value to be used to override the parameter.
 */
public class ParameterAnyDomain extends ParameterDomain {

    /*
     * Constructor
     */
    public ParameterAnyDomain() {
    }

    /*
     * Overrides
     */
    @Override
    protected ParameterDomainType getParameterDomainType() {
        // Must match the "any" name registered on ParameterDomain.
        return ParameterDomainType.any;
    }
}
