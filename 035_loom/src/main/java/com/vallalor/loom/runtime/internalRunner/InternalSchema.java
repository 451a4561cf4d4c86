/*
 * Derives column schemas and validates cell values. fromEntity and fromTypeEnvironment build a set
 * of InternalColumn by mapping each field's type, given as a type name or a BasicType, onto a
 * ColumnType. typeFromString parses a raw type value, and ensureCorrectType checks that a Java
 * value fits a column type, throwing SchemaException with a fixed error key when it does not.
 */
package com.vallalor.loom.runtime.internalRunner;

import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.plugin.schema.ColumnType;
import com.vallalor.loom.plugin.schema.SchemaException;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;

public class InternalSchema {

    private InternalSchema() {}

    /**
     * Error keys passed to SchemaException together with the offending type or raw string.
     */
    private static final String INVALID_COLUMN_VALUE = "InvalidColumnValue";
    private static final String INCORRECT_RAW_TYPE = "IncorrectRawType";

    public static Set<InternalColumn> fromTypeEnvironment(final TypeEnvironment typeEnvironment) {
        final Set<String> columnNames = typeEnvironment.getTypes().keySet();
        return columnNames.stream()
            .map(c -> {
                // Each name is looked up again for its FieldType, and the column takes the field's
                // own name.
                final FieldType field = typeEnvironment.getType(c);
                return new InternalColumn(field.name, mapLogicalFieldTypeToClass(field.typeRestrictions.getBasicType()));
            })
            .collect(Collectors.toSet());
    }

    public static Set<InternalColumn> fromEntity(final Entity entity) {
        // Returned as a set, so the entity's field order is not kept.
        final Set<String> columnNames = entity.getFields().keySet();
        return columnNames.stream()
            .map(c -> {
                final LogicalField field = entity.getFields().get(c);
                return new InternalColumn(field.getName(), mapLogicalFieldTypeToClass(field.getDatatype()));
            })
            .collect(Collectors.toSet());
    }

    public static ColumnType typeFromString(final String raw) {
        // Linear match on each constant's value; a null or unknown string matches nothing and
        // throws SchemaException.
        for (ColumnType type : ColumnType.values()) {
            if (type.getValue().equals(raw)) {
                return type;
            }
        }
        throw new SchemaException(INCORRECT_RAW_TYPE, raw);
    }

    public static void ensureCorrectType(final Object value, final ColumnType type) {
        if (!isCorrectValue(value, type)) {
            throw new SchemaException(INVALID_COLUMN_VALUE, type);
        }
    }

    private static boolean isCorrectValue(final Object value, final ColumnType type) {
        if (value == null) {
            // Null is accepted for every column type
            return true;
        }
        switch (type) {
            case INT:
                // With autoboxing on, boxed and narrower integral values pass: Integer 5 unboxes
                // to int and widens to long, so it is accepted, while Double 5.0 is not.
                return ClassUtils.isAssignable(value.getClass(), long.class, true);
            case DECIMAL:
                // Whole numbers pass here too, since Integer 5 widens to double, as does a Float.
                return ClassUtils.isAssignable(value.getClass(), double.class, true);
            case BOOL:
                return ClassUtils.isAssignable(value.getClass(), boolean.class, true);
            case STRING:
                // No autoboxing is involved; only String instances pass.
                return ClassUtils.isAssignable(value.getClass(), String.class);
            case DATE:
            case DATETIME:
                // Dates and datetimes are held as longs
                return ClassUtils.isAssignable(value.getClass(), long.class, true);
            default:
                // Any ColumnType not listed above is rejected.
                return false;
        }
    }

    private static ColumnType mapLogicalFieldTypeToClass(final String dataType) {
        // Type names are matched exactly, so anything else, such as "Integer", throws
        // IllegalArgumentException; a null name makes the switch throw NullPointerException.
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

    private static ColumnType mapLogicalFieldTypeToClass(final BasicType dataType) {
        // The Local variants map to the same column types as their base types, e.g. Localint to
        // INT.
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
