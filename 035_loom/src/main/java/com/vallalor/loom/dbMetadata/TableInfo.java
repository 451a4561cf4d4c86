/*
 * Immutable description of a table as its ordered list of fields.
 */
package com.vallalor.loom.dbMetadata;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class TableInfo {
    private final ImmutableList<FieldInfo> fields;

    public TableInfo(List<FieldInfo> fields) {
        // copyOf copies the list, so later changes to the caller's list do not show here, and it
        // throws NullPointerException on null elements.
        this.fields = ImmutableList.copyOf(fields);
    }

    public ImmutableList<FieldInfo> getFields() {
        return fields;
    }
}
