/*
 * Converts a semantics Field to a v34 FieldType: sample values become distinct value entries, and
 * data type, field role and name are copied across through their model classes.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.FieldType;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;

public class FieldModel
{
    public static FieldType toFieldType(Field field)
    {
        FieldType fieldType = new FieldType();
        fieldType.getSampleValues().addAll(DistinctValueModel.toDistinctValueTypes(field.sampleValues));
        fieldType.setDataType(DataTypeModel.toDataTypeType(field.dataType));
        fieldType.setFieldRole(FieldRoleModel.toFieldRoleType(field.fieldRole));
        fieldType.setName(field.name);
        return fieldType;
    }
}
