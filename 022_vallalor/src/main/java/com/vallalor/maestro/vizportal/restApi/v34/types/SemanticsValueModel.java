/*
 * Converts single semantic values between the contract and v34 types. Toward the REST type one
 * field is chosen by precedence: string, then number, then time, then boolean. Toward the contract
 * all four fields are passed through, with a time value turned into epoch milliseconds.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.SemanticsValueType;
import com.vallalor.semantics.api.contract.value.SemanticsValue;

public class SemanticsValueModel
{
    public static SemanticsValueType toSemanticsValueType(SemanticsValue value)
    {
        // A null value gives null rather than an empty REST value.
        if (value == null)
        {
            return null;
        }
        SemanticsValueType ret = new SemanticsValueType();
        if (value.getStringValue() != null)
        {
            ret.setStringValue(value.getStringValue());
        }
        else if (value.getNumberValue() != null)
        {
            ret.setNumberValue(value.getNumberValue());
        }
        else if (value.getTimeValue() != null)
        {
            // TODO: time value
        }
        else if (value.isBoolValue() != null)
        {
            ret.setBoolValue(value.isBoolValue());
        }
        else
        {
            // Reached only when all four fields are null.
            throw new RuntimeException("unsupported semantic value");
        }
        return ret;
    }

    public static SemanticsValue toSemanticsValue(SemanticsValueType type)
    {
        return new SemanticsValue(
                type.getNumberValue(),
                type.getStringValue(),
                type.getTimeValue() != null ? Long.valueOf(type.getTimeValue().toGregorianCalendar().getTimeInMillis()) : null,
                type.isBoolValue());

    }

}
