/*
 * Converts v34 value matches to contract ValueMatch objects, singly or as a list in the same
 * order, converting the value through SemanticsValueModel and the nested value concept through
 * ValueConceptModel, which returns null when it is absent.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.ValueMatchType;
import com.vallalor.semantics.api.contract.matchService.ValueMatch;

import java.util.List;
import java.util.stream.Collectors;

public class ValueMatchModel
{
    public static ValueMatch toValueMatch(ValueMatchType type)
    {
        return new ValueMatch(
                SemanticsValueModel.toSemanticsValue(type.getValue()),
                type.getWeight(),
                type.getValueConceptURI(),
                ValueConceptModel.toValueConcept(type.getValueConcept()),
                type.getFieldConceptURI());
    }

    public static List<ValueMatch> toValueMatches(List<ValueMatchType> types)
    {
        return types.stream().map(vm->toValueMatch(vm)).collect(Collectors.toList());
    }
}
