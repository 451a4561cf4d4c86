package com.landetia.ds.ltg.util;

/**
 * Names of the record fields that grids and statistics are built on; the label is the field's
 * name in output.
 */
public enum FieldNameEnum {
    LATITUDE("latitude"),
    LONGITUDE("longitude"),
    YEAR("year"),
    MONTH_OF_YEAR("monthOfYear"),
    HOUR_OF_DAY("hourOfDay"),
    EPOCH_SECONDS("epochSeconds"),
    SIGNED_LOG_IP("signedLogIp"),
    UNSIGNED_LOG_IP("unsignedLogIp");

    private final String label;

    FieldNameEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
