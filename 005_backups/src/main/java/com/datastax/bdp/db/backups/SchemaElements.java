/*
 * Groups the restore targets of a single keyspace and answers which of its tables a restore
 * covers. The constructor uses checkTrue to reject an empty list or elements from mixed keyspaces.
 * The lookups derive their answers from the stored elements on every call.
 */
package com.datastax.bdp.db.backups;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableList;
import org.apache.cassandra.schema.TableMetadata;

import static org.apache.cassandra.cql3.statements.RequestValidations.checkTrue;

/**
 * The elements a restore names: all of one keyspace, or some of its tables.
 */
public final class SchemaElements
{
    private final List<SchemaElement> elements;
    private final String keyspace;

    public SchemaElements(List<SchemaElement> elements)
    {
        checkTrue(!elements.isEmpty(), "At least one keyspace or table must be restored");
        // Copying freezes the list, so later changes to the caller's list don't reach this object.
        this.elements = ImmutableList.copyOf(elements);
        this.keyspace = elements.get(0).getKeyspace();
        checkTrue(elements.stream().allMatch(e -> e.getKeyspace().equals(keyspace)),
                  "All the restored elements must belong to the same keyspace");
    }

    public List<SchemaElement> getElements()
    {
        return elements;
    }

    public String getKeyspace()
    {
        return keyspace;
    }

    public boolean isFullKeyspace()
    {
        // A single whole-keyspace element covers every table, even when tables are also listed.
        return elements.stream().anyMatch(e -> e.getTable() == null);
    }

    public Set<String> getTables()
    {
        return elements.stream().map(SchemaElement::getTable).filter(t -> t != null).collect(Collectors.toSet());
    }

    public boolean accept(TableMetadata table)
    {
        return accept(table.name);
    }

    public boolean accept(String table)
    {
        // With elements [ks.a, ks.b], accept("a") is true and accept("c") is false. Adding ks
        // makes both true. The table set is rebuilt on each call.
        return isFullKeyspace() || getTables().contains(table);
    }

    /** Every named table must be in the backup. */
    public void validate(BackupInfo backupInfo)
    {
        // Only tables named explicitly are checked. A whole-keyspace element adds nothing to
        // getTables, so it never fails here.
        for (String table : getTables())
            checkTrue(backupInfo.getTables().contains(table), "Table '%s.%s' is not part of backup '%s'", keyspace, table, backupInfo.getBackupId());
    }

    @Override
    public String toString()
    {
        return elements.toString();
    }
}
