package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * All necessary info to run a textscan
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TextScanParamsPresModel extends BasePresentationModel {
    /**
     * Name of file to text scan
     */
    public @JsonProperty("name") String name;

    /**
     * Row delimiter string
     */
    public @JsonProperty("rowdelimiter") String rowDelimiter;

    /**
     * Column delimiter string
     */
    public @JsonProperty("coldelimiter") String columnDelimiter;

    /**
     * Input locale string
     */
    public @JsonProperty("localePrep") String locale;

    /**
     * Number of header rows
     */
    public @JsonProperty("numheaderrows") int numHeaderRows;

    /**
     * Array of column info for text scan
     */
    public @JsonProperty("textscancolumns") TextScanColumnPresModel[] columns;

    /**
     * The charset used to encode the file.
     */
    public @JsonProperty("charset") String charSet;

    /**
     * Text qualifier
     */
    public @JsonProperty("textqualifier") String textQualifier;
}
