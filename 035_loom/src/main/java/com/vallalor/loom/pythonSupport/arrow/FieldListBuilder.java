/*
 * Converts schema columns into Arrow Field definitions. withColumns must be called before build,
 * because build reads the stored list. INT maps to a signed 64-bit integer, DECIMAL to a double
 * and BOOL to a boolean. STRING, DATE and DATETIME all map to UTF-8 text, which matches the ISO
 * strings PythonExecutorDataUtils produces for dates. Every field is nullable, and it is built
 * without metadata or children.
 */
package com.vallalor.loom.pythonSupport.arrow;

import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.ColumnType;

import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldListBuilder {
    private static final Logger logger = LoggerFactory.getLogger(FieldListBuilder.class);

    private List<Column> columns;


    private FieldListBuilder() {
    }

    public static FieldListBuilder builder() {
        return new FieldListBuilder();
    }

    public FieldListBuilder withColumns(List<Column> columns) {
        // Rejecting null or empty input here means build never produces an empty field list.
        if (columns == null || columns.isEmpty()) {
            throw new IllegalArgumentException("columns cannot be null or empty");
        }
        this.columns = columns;
        return this;
    }

    public List<Field> build() {
        List<Field> arrowFields = new ArrayList<>(columns.size());

        for (Column column : columns) {
            String name = column.getName();
            ColumnType type = column.getType();

            logger.debug("build field: name=" + name + ", type=" + type);

            FieldType arrowType;
            switch (type) {
                case INT:
                    arrowType = FieldType.nullable(new ArrowType.Int(64, true));
                    break;
                case STRING:
                case DATE:
                case DATETIME:
                    arrowType = FieldType.nullable(new ArrowType.Utf8());
                    break;
                case DECIMAL:
                    arrowType = FieldType.nullable(new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE));
                    break;
                case BOOL:
                    arrowType = FieldType.nullable(new ArrowType.Bool());
                    break;
                // Any column type without a mapping here stops the whole build.
                default:
                    throw new UnsupportedOperationException("type=" + type + " is not supported");
            }
            Field arrowField = new Field(name, arrowType, null);
            arrowFields.add(arrowField);
        }
        return arrowFields;
    }
}
