package com.vallalor.loom.augmenteddataprep.api.inputs.types;

import java.util.ArrayList;
import java.util.List;

/** A named set of fields, with the table's row count when known. */
public class Table implements ADPAnalysisData {
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private Long rowCount;

    public Table(String name) {
        this.name = name;
    }

    public Table addField(Field field) {
        fields.add(field);
        return this;
    }

    public Table withRowCount(Long rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The row count given, else the most rows a field counts. */
    public long getRowCount() {
        return rowCount != null ? rowCount : fields.stream().mapToLong(Field::getTotalValueCount).max().orElse(0);
    }
}
