/*
 * Maps data types between the semantics contract and the v34 REST enum, singly or as lists, by
 * passing each value's string form to the other enum's fromValue, so both enums must share the
 * same value strings.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.DataTypeType;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;

import java.util.List;
import java.util.stream.Collectors;

public class DataTypeModel
{
    public static DataType toDataType(DataTypeType dt)
    {
        return DataType.fromValue(dt.value());
    }

    public static List<DataType> toDataTypes(List<DataTypeType> dts)
    {
        return dts.stream().map(dt->toDataType(dt)).collect(Collectors.toList());
    }

    public static DataTypeType toDataTypeType(DataType datatype)
    {
        return DataTypeType.fromValue(datatype.value());
    }

    public static List<DataTypeType> toDataTypeList(List<DataType> datatypes)
    {
        return datatypes.stream().map(dt->toDataTypeType(dt)).collect(Collectors.toList());
    }
}
