package com.vallalor.loom.doc.versioning.migrator.utils;

import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/*
 * RemapMigratorUtils contains constants used when upgrading/downgrading remap blocks and nodes.
 */
public class RemapMigratorUtils {

    /**
     * Constant used to identify the empty field in remap.
     */
     public static final StringParameter EMPTY_FIELD_IDENTIFIER = new StringParameter("");

}
