package com.vallalor.loom.doc.versioning.migrator;

/**
 * An object representing a version a Maestro document or a version (numbered version or FUTURE) for
 * a class with versioned nodes.
 */
public abstract class Version {
    /**
     * Transforms this version to a version identifier that will appear in JSON:
     * e.g. maestro-document-version or $schema URL.
     */
    @Override
    public abstract String toString();

}
