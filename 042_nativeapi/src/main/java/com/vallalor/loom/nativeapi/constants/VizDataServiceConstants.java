package com.vallalor.loom.nativeapi.constants;

public class VizDataServiceConstants {

    /**
     * These values pair with SQLLayeredConstants.channelVDSFile, whose text is the "vds-file"
     * named in the note below.
     */
    public static final String valueClassAttr =         "vizdataservice";

    //
    // "vds-feature" attribute values
    //
    public static final String attrVDSFeature =                         "vds-feature"; // If channel = vds-file, this specifies a particular VDS feature to enable
    public static final String valueVDSFeatureFilterAttr =              "logical-table-scoped-filter-client";

}
