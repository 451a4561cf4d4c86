/*
 * Converts v34 value concepts to the contract type and flattens value concepts into one array of
 * their name strings.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.ValueConceptType;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ValueConceptModel
{
    public static ValueConcept toValueConcept(ValueConceptType type)
    {
        // A null input gives null, so a value match without a nested concept gets a null concept.
        if (type == null)
        {
            return null;
        }
        return new ValueConcept(
                type.getUri(),
                type.getFieldConceptURI(),
                NameModel.toNames(type.getNames()),
                type.getParentValueConceptURI(),
                SemanticsValueModel.toSemanticsValue(type.getValue()));
    }

    public static Object[] toValueObjects(List<ValueConcept> values)
    {
        // Starts empty and appends each concept's names in turn: concepts named [a, b] and [c]
        // give [a, b, c].
        Object[] ret = new ArrayList<>().toArray();
        for(ValueConcept vc : values)
        {
            Object values2[] = NameModel.toNameObjects(vc.names);
            ret = ArrayUtils.addAll(ret, values2);
        }
        return ret;
    }
}
