/*
 * Builds a FieldMatch from a v34 FieldMatchType, converting the nested field concept with an empty
 * name and no server info or owner, and each value match through ValueMatchModel.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.FieldMatchType;
import com.vallalor.semantics.api.contract.matchService.FieldMatch;

public class FieldMatchModel
{
    public static FieldMatch toFieldMatch(FieldMatchType type)
    {
        return new FieldMatch(
                type.getFieldConceptURI(),
                type.getWeight(),
                FieldConceptModel.toFieldConcept("", type.getFieldConcept(), null, null),
                ValueMatchModel.toValueMatches(type.getValueMatches()));
    }
}
