/*
 * Maps each Arrow row describing a table field onto a TableField and appends it to one list,
 * accumulated across all batches ArrowReader hands to process. Twelve columns are looked up by
 * name once per batch and then read row by row with the matching ArrowReader getter, so each
 * column's Arrow type must match its getter.
 */
package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.TableField;

import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;

public class TableFieldArrowCallback implements NextResultCallback<VectorSchemaRoot> {
    private final List<TableField> tableFields;

    public TableFieldArrowCallback() {
        tableFields = new ArrayList<>();
    }

    public List<TableField> getTableFields() {
        return tableFields;
    }

    @Override
    public void process(VectorSchemaRoot data) {

        // INDEX, DATA_TYPE, CHAR_WIDTH, ORDINAL and REMOTE_TYPE are read as 64-bit integers,
        // ALLOW_NULL as a bit and the rest as text.
        FieldVector colIndex = data.getVector("INDEX");
        FieldVector colName = data.getVector("NAME");
        FieldVector colDataType = data.getVector("DATA_TYPE");
        FieldVector colCollation = data.getVector("COLLATION");
        FieldVector colWidth = data.getVector("CHAR_WIDTH");
        // ALLOW_NULL yields true only when the stored bit is 1.
        FieldVector colContainsNull = data.getVector("ALLOW_NULL");
        FieldVector colCaption = data.getVector("CAPTION");
        FieldVector colOrdinal = data.getVector("ORDINAL");
        FieldVector colRemoteType = data.getVector("REMOTE_TYPE");
        FieldVector colAggFunc = data.getVector("DEFAULT_AGG_FUNC");
        FieldVector colPrettifiedName = data.getVector("PRETTIFIED_NAME");
        FieldVector colParentName = data.getVector("PARENT_NAME");

        int rowCount = data.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            Long index = ArrowReader.getBigInt(colIndex, i);
            String columnName = ArrowReader.getString(colName, i);
            Long dataType = ArrowReader.getBigInt(colDataType, i);
            String collation = ArrowReader.getString(colCollation, i);
            Long width = ArrowReader.getBigInt(colWidth, i);
            Boolean containsNull = ArrowReader.getBoolean(colContainsNull, i);
            String caption = ArrowReader.getString(colCaption, i);
            Long ordinal = ArrowReader.getBigInt(colOrdinal, i);
            Long remoteType = ArrowReader.getBigInt(colRemoteType, i);
            String aggFunc = ArrowReader.getString(colAggFunc, i);
            String prettifiedName = ArrowReader.getString(colPrettifiedName, i);
            String parentName = ArrowReader.getString(colParentName, i);

            // Argument order matches the read order above; for a row with INDEX 3 and NAME "id",
            // the TableField gets 3 as its index and "id" as its column name.
            tableFields.add(new TableField(index, columnName, dataType, collation, width,
                    containsNull, caption, ordinal, remoteType, aggFunc, prettifiedName, parentName));
        }
    }

}
