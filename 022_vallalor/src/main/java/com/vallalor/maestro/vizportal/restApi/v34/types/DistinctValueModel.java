/*
 * Converts semantics DistinctValue objects to v34 DistinctValueType entries, copying the frequency
 * and converting the value through SemanticsValueModel, either as a plain list or wrapped in a
 * DistinctValueListType.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.DistinctValueListType;
import com.vallalor.maestro.vizportal.restApi.v34.DistinctValueType;
import com.vallalor.semantics.api.contract.value.DistinctValue;

import java.util.List;
import java.util.stream.Collectors;

public class DistinctValueModel
{
    public static DistinctValueType toDistinctValueType(DistinctValue value)
    {
        DistinctValueType ret = new DistinctValueType();
        // A null inner value leaves the entry's value null.
        ret.setValue(SemanticsValueModel.toSemanticsValueType(value.getValue()));
        ret.setFrequency(value.getFrequency());
        return ret;
    }

    public static List<DistinctValueType> toDistinctValueTypes(List<DistinctValue> values)
    {
        return values.stream().map(value-> toDistinctValueType(value)).collect(Collectors.toList());
    }

    public static DistinctValueListType toDistinctValueListType(List<DistinctValue> values)
    {
        DistinctValueListType ret = new DistinctValueListType();
        List<DistinctValueType> valueTypes = values.stream().map(value-> toDistinctValueType(value)).collect(Collectors.toList());
        // Entries are appended to the list returned by getDistinctValue, keeping input order.
        ret.getDistinctValue().addAll(valueTypes);
        return ret;
    }
}
