package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * This class is to support the `list` range type for parameter domains.
 * It allows for a list of values for the parameter.
 */
public class ParameterListDomain extends ParameterDomain {

    /**
     * This is null if the JSON omits "values".
     */
    @JsonProperty("values")
    public List<ParameterListEntry> values;

    /*
     * Constructor
     */

    @JsonCreator
    public ParameterListDomain(@JsonProperty("values") List<ParameterListEntry> values) {
        // The given list is kept by reference, so later changes to it show through getValues.
        this.values = values;
    }

    /*
     * Overrides
     */

    @Override
    protected ParameterDomainType getParameterDomainType() {
        return ParameterDomainType.list;
    }

    /*
     * Getters
     */
    public List<ParameterListEntry> getValues() {
        return values;
    }

    /*
     * Setters
     */
    public void setValues(List<ParameterListEntry> values) {
        this.values = values;
    }
}
