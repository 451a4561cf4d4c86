/*
 * Stand-in for the node's fork-only Verbs: the groups of messages the node handles. It lives
 * here, not in stubs/, because its backup group is this part's BackupVerbs.
 */
package org.apache.cassandra.net;

import com.datastax.bdp.db.backups.net.BackupVerbs;

public final class Verbs
{
    public static final BackupVerbs BACKUP = new BackupVerbs();

    private Verbs() {}
}
