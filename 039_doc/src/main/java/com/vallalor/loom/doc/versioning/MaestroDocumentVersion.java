package com.vallalor.loom.doc.versioning;

/**
 * Class used to contain versions of sub-objects in the Maestro doc.
 */
public class MaestroDocumentVersion {
    /**
     * Major/minor pairs for document sub-objects. Both are at 1.0 here.
     */
    public static int MAESTRO_DOCUMENT_METADATA_MAJOR_VERSION = 1;
    public static int MAESTRO_DOCUMENT_METADATA_MINOR_VERSION = 0;

    public static int MAESTRO_DOCUMENT_DISPLAY_SETTINGS_MAJOR_VERSION = 1;
    public static int MAESTRO_DOCUMENT_DISPLAY_SETTINGS_MINOR_VERSION = 0;
}
