/*
 * Converts name characteristics, which hold only a text pattern, between the contract and v34
 * types.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.NameCharacteristicsType;
import com.vallalor.semantics.api.contract.name.NameCharacteristics;

public class NameCharacteristicsModel
{
    public static NameCharacteristics toNameCharacteristics(NameCharacteristicsType type)
    {
        // Never returns null: a null REST object yields characteristics with a null pattern,
        // whereas the reverse method maps null to null.
        return new NameCharacteristics(
                type != null ? TextPatternModel.toTextPattern(type.getTextPattern()) : null);
    }

    public static NameCharacteristicsType toNameCharacteristicsType(NameCharacteristics name)
    {
        if (name == null)
        {
            return null;
        }
        NameCharacteristicsType ret = new NameCharacteristicsType();
        ret.setTextPattern(TextPatternModel.toTextPatternType(name.pattern));
        return ret;
    }
}
