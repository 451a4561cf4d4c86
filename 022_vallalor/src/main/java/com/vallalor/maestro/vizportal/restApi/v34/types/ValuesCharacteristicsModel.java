/*
 * Converts value characteristics between the REST type and the semantics contract type, handing
 * the text pattern to TextPatternModel in both directions.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.ValueCharacteristicsType;
import com.vallalor.semantics.api.contract.value.ValuesCharacteristics;

public class ValuesCharacteristicsModel
{
    public static ValuesCharacteristics toValuesCharacteristics(ValueCharacteristicsType type)
    {
        // A null type still yields a ValuesCharacteristics, holding a null pattern.
        return new ValuesCharacteristics(type != null ? TextPatternModel.toTextPattern(type.getTextPattern()) : null);
    }

    public static ValueCharacteristicsType toValuesCharacteristicsType(ValuesCharacteristics vc)
    {
        // Unlike the reverse direction, null input maps to null output.
        if(vc == null) return null;
        ValueCharacteristicsType ret = new ValueCharacteristicsType();
        ret.setTextPattern(TextPatternModel.toTextPatternType(vc.pattern));
        return ret;
    }
}
