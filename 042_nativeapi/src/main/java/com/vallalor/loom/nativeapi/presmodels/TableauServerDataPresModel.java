package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * A presentation model for the set of pres models comprising all Tableau Server data
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableauServerDataPresModel extends BasePresentationModel {
    /**
     * The keys end in "Presmodel" with a lowercase m, unlike the field names.
     */
    public @JsonProperty("tableauServerProjectsPresmodel") TableauServerProjectsPresModel tableauServerProjectsPresModel;
    public @JsonProperty("tableauServerDataSourcesPresmodel") TableauServerDataSourcesPresModel tableauServerDataSourcesPresModel;
    /**
     * Serialized under the generic key "bool". As a primitive it is always written, false by
     * default.
     */
    public @JsonProperty("bool") boolean isEmpty;
}
