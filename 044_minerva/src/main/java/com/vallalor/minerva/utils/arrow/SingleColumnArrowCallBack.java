/*
 * Gathers the text values of a result's first column into one list, appending across every batch
 * ArrowReader passes to process.
 */
package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.utils.NextResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VectorSchemaRoot;

public class SingleColumnArrowCallBack implements NextResultCallback<VectorSchemaRoot> {
    private final List<String> names;

    public SingleColumnArrowCallBack() {
        this.names = new ArrayList<>();
    }

    public List<String> getNames() {
        return names;
    }

    @Override
    public void process(VectorSchemaRoot data) {
        // Picks the column by position, not by name, so any result whose first column is a VarChar
        // works.
        FieldVector column = data.getVector(0);
        int rowCount = data.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            names.add(ArrowReader.getString(column, i));
        }
    }
}
