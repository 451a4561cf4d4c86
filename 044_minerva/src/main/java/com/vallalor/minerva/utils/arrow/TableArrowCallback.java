/*
 * Reads five named columns from each Arrow row into a Table entry and appends it to one list,
 * which grows with each batch ArrowReader passes to process and is returned live by getTable.
 */
package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;

public class TableArrowCallback implements NextResultCallback<VectorSchemaRoot> {
    private final List<Table> table;

    public TableArrowCallback() {
        this.table = new ArrayList<>();
    }

    public List<Table> getTable() {
        return table;
    }

    @Override
    public void process(VectorSchemaRoot data) {
        FieldVector names = data.getVector("TABLE_NAMES");
        FieldVector captions = data.getVector("TABLE_CAPTIONS");
        FieldVector tooltip = data.getVector("TABLE_TOOLTIP");
        FieldVector icon = data.getVector("TABLE_PILL_ICON");
        FieldVector userReference = data.getVector("TABLE_HAS_USER_REFERENCE");

        int rowCount = data.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            // The local names say column, but the values come from the TABLE_* columns of the same
            // row i; four are VarChar and TABLE_HAS_USER_REFERENCE must be a bit column.
            String columnName = ArrowReader.getString(names, i);
            String columnCaption = ArrowReader.getString(captions, i);
            String columnTooltip = ArrowReader.getString(tooltip, i);
            String columnTablePillIcon = ArrowReader.getString(icon, i);
            Boolean columnHasUserReference = ArrowReader.getBoolean(userReference, i);

            // Constructor arguments follow the column read order above.
            table.add(new Table(columnName,
                    columnCaption,
                    columnTooltip,
                    columnTablePillIcon,
                    columnHasUserReference));
        }
    }
}
