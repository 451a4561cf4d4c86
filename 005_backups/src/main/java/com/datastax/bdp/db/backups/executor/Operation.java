package com.datastax.bdp.db.backups.executor;

/**
 * A backup, restore or cleaning, identified by its id.
 */
public interface Operation
{
    enum Type { BACKUP, RESTORE, CLEANING }

    Type getType();

    /** The backup id, the restore id, or the cleaning's name. */
    String getId();
}
