/*
 * Turns model definitions (type environments and entities) into sets of Columns, parses raw type
 * strings into ColumnType, and checks single values against a column type. Both builders convert
 * each field's type through an overloaded mapper that throws IllegalArgumentException on anything
 * unrecognised. Bad raw types and bad values instead raise SchemaException with the message ids
 * below, and null passes every value check.
 */
package com.vallalor.loom.plugin.schema;

import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;

public class Schema {
    /**
     * Message ids handed to SchemaException together with the offending raw string or type.
     */
    private static final String INVALID_COLUMN_VALUE = "InvalidColumnValue";
    private static final String INCORRECT_RAW_TYPE = "IncorrectRawType";

    private Schema() {
    }

    /**
     * One Column per type name, named by FieldType.name and typed from its basic type; the result
     * is a Set, so name order is not kept.
     */
    public static Set<Column> fromTypeEnvironment(TypeEnvironment typeEnvironment) {
        Set<String> columnNames = typeEnvironment.getTypes().keySet();
        return columnNames.stream().map(c -> {
            FieldType field = typeEnvironment.getType(c);
            return new Column(field.name, mapLogicalFieldTypeToClass(field.typeRestrictions.getBasicType()));
        }).collect(Collectors.toSet());
    }

    /**
     * One Column per entity field, typed from the field's datatype string; the result is a Set, so
     * field order is not kept.
     */
    public static Set<Column> fromEntity(Entity entity) {
        Set<String> columnNames = entity.getFields().keySet();
        return columnNames.stream().map(c -> {
            LogicalField field = entity.getFields().get(c);
            return new Column(field.getName(), mapLogicalFieldTypeToClass(field.getDatatype()));
        }).collect(Collectors.toSet());
    }

    /**
     * Linear scan comparing getValue exactly, so case and spelling must match; no match throws
     * SchemaException.
     */
    public static ColumnType typeFromString(String raw) {
        for (ColumnType type : ColumnType.values()) {
            if (type.getValue().equals(raw)) {
                return type;
            }
        }

        throw new SchemaException(INCORRECT_RAW_TYPE, raw);
    }

    public static void ensureCorrectType(Object value, ColumnType type) {
        if (!isCorrectValue(value, type)) {
            throw new SchemaException(INVALID_COLUMN_VALUE, type);
        }
    }

    private static boolean isCorrectValue(Object value, ColumnType type) {
        // A missing value is accepted for every type.
        if (value == null)
            return true;

        switch (type) {
            case INT:
            case DATE:
            case DATETIME:
                // ClassUtils with autoboxing allows unboxing plus primitive widening, so Integer 5
                // passes here while Double 1.5 fails; DATE and DATETIME values are checked the
                // same way as INT.
                return ClassUtils.isAssignable(value.getClass(), Long.TYPE, true);
            case DECIMAL:
                // Widening also applies, so Integer and Float values pass for DECIMAL as well as
                // Double.
                return ClassUtils.isAssignable(value.getClass(), Double.TYPE, true);
            case BOOL:
                return ClassUtils.isAssignable(value.getClass(), Boolean.TYPE, true);
            case STRING:
                return ClassUtils.isAssignable(value.getClass(), String.class);
            // Returns false for any constant not listed above.
            default:
                return false;
        }
    }

    /**
     * Maps the lowercase datatype names used by entities; any other name throws
     * IllegalArgumentException.
     */
    private static ColumnType mapLogicalFieldTypeToClass(String dataType) {
        switch (dataType) {
            case "string":
                return ColumnType.STRING;
            case "boolean":
                return ColumnType.BOOL;
            case "date":
                return ColumnType.DATE;
            case "datetime":
                return ColumnType.DATETIME;
            case "integer":
                return ColumnType.INT;
            case "real":
                return ColumnType.DECIMAL;
            default:
                throw new IllegalArgumentException("Unable to map dataType to class type: " + dataType);
        }
    }

    /**
     * Localized variants map to the same column type as their plain counterparts.
     */
    private static ColumnType mapLogicalFieldTypeToClass(BasicType dataType) {
        switch (dataType) {
            case Str:
            case Localstr:
                return ColumnType.STRING;
            case Bool:
                return ColumnType.BOOL;
            case Date:
                return ColumnType.DATE;
            case Datetime:
                return ColumnType.DATETIME;
            case Int:
            case Localint:
                return ColumnType.INT;
            case Real:
            case Localreal:
                return ColumnType.DECIMAL;
            default:
                throw new IllegalArgumentException("Unable to map dataType to class type: " + dataType);
        }
    }
}
