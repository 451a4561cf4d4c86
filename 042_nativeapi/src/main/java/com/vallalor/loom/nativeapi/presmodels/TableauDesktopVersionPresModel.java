package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Tableau Desktop Version
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableauDesktopVersionPresModel extends BasePresentationModel {
    /** Release version part    */
    public @JsonProperty("versionRelease") long release;

    /** Year version part       */
    public @JsonProperty("versionYear") long year;

    /** Date stamp version part */
    public @JsonProperty("versionDatestamp") long datestamp;

    /** Timestamp version part  */
    public @JsonProperty("versionTimestamp") long timestamp;
}
