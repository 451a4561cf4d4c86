package com.vallalor.loom.nativeapi.constants;

/**
 * attributes found in a datasource/connection
 */
public class DataSourceAttrs {
    // Valid values for the <attribute> element 'attrName' in a <relation>
    public static final String attrName             = "name";
    public static final String attrCaption          = "caption";

    /**
     * These are the same strings as DataConnectionAttrs.valueYesAttr and valueNoAttr, so either
     * pair compares equal.
     */
    public static final String valueYesAttr         = "yes";
    public static final String valueNoAttr          = "no";
}
