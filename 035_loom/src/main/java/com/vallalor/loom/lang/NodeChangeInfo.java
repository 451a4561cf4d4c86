package com.vallalor.loom.lang;

import java.util.HashSet;
import java.util.Set;

public final class NodeChangeInfo {

    // null means the changes are unknown
    // empty set is 'nothing changed'
    // non-empty set is 'these columns changed'
    Set<String> changedColumns;

    public NodeChangeInfo() {
        // The default state is unknown changes (null), not "nothing changed".
        this(null);
    }

    public NodeChangeInfo(Set<String> changedColumns) {
        this.changedColumns = changedColumns;
    }

    /**
     * Returns the held set itself, which may be null.
     */
    public Set<String> getChangedColumn() {
        return changedColumns;
    }

    /**
     * The first added column turns an unknown state into a known set holding just that column.
     */
    public void addChangedColumn(String column) {
        if (changedColumns == null) {
            // Create the set on first use before adding the changed column to it.
            changedColumns = new HashSet<>();
        }
        changedColumns.add(column);
    }

    /**
     * An existing set is left untouched, so columns already recorded stay.
     */
    public void addEmptyChangedColumn() {
        if (changedColumns == null) {
            // An empty set marks that the changes are known and nothing has changed so far.
            changedColumns = new HashSet<>();
        }
    }
}
