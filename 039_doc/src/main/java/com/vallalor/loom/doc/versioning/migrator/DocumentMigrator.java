package com.vallalor.loom.doc.versioning.migrator;

/*
* Base class for the migrators for document-to-document version transformation.
*/
public abstract class DocumentMigrator<T extends Content> extends Migrator<T> {
}
