package com.vallalor.loom.nativeapi.constants;

/*
 * DataUpload related Attributes
 */
public class DataUploaderAttrs {

    /*
     * Some widely supported uploaders support a variety of engines
     *   e.g., gdrive can support hybriddata, hyper...
     * This attribute allowed the metadata to provided by the connection
     * layer to influence a particular engine should be used by the uploader
     */
    public static final String attrExtractEngine = "extract-engine";
}
