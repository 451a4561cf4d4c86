/*
 * Fixes the migrator content type to ConnectionContent for connection features.
 */
package com.vallalor.loom.doc.versioning.migrator;

public abstract class ConnectionMigrator extends Migrator<ConnectionContent> {
}
