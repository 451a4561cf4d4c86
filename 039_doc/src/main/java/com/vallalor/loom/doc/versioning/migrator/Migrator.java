package com.vallalor.loom.doc.versioning.migrator;

/** Migrator is a base class that knows how to upgrade or downgrade the content to the next version. */
public abstract class Migrator<T extends Content> implements IMigrator<T> {
}
