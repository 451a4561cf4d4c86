package com.vallalor.loom.analyzers.api;

import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

import javax.annotation.Nullable;

/**
 * Names the field an analyzer works on and finds it in the schema and in a batch of columns.
 */
public class FieldLookup {
    private final Schema schema;
    private final String fieldName;

    public FieldLookup(Schema schema, String fieldName) {
        this.schema = schema;
        this.fieldName = fieldName;
    }

    /** The lookup of the schema's field with this field id (of no field when the schema has none). */
    public static FieldLookup createLookupForFieldId(Schema schema, String fieldId) {
        for (OutputField field : schema.columnSchema) {
            if (fieldId != null && fieldId.equals(field.fieldId)) {
                return new FieldLookup(schema, field.name);
            }
        }
        return new FieldLookup(schema, null);
    }

    public Schema getSchema() {
        return schema;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The schema's field of this name, or null when the schema has none. */
    @Nullable
    public OutputField getCurrentOutputField() {
        if (schema == null) {
            return null;
        }
        for (OutputField field : schema.columnSchema) {
            if (field.name.equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /** The column of this field in a batch, matched by name, or null when the batch lacks it. */
    @Nullable
    public AbstractColumnProvider findColumn(AbstractColumnProvider[] batch) {
        for (AbstractColumnProvider column : batch) {
            if (column != null && column.getName().equals(fieldName)) {
                return column;
            }
        }
        return null;
    }
}
