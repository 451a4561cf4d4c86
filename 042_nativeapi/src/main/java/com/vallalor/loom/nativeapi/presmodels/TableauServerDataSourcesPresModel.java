package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Data sources from Tableau Server.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableauServerDataSourcesPresModel extends BasePresentationModel {

    /**
     * A null array drops the "tableauServerDataSourcePresmodels" key. canFetchMore, sortBy and
     * ascending are primitives. They are always sent, as false or 0 when unset, and canFetchMore
     * uses the generic key "bool".
     */
    public @JsonProperty("tableauServerDataSourcePresmodels") TableauServerDataSourcePresModel[] dataSources;

    /**
     * The name of the current selected project on Tableau Server.
     */
    public @JsonProperty("tableauServerProjectName") String projectName;

    /**
     * Whether more data sources can be fetched.
     */
    public @JsonProperty("bool") boolean canFetchMore;

    /**
     * If set, the search query used to filter fetched data sources.
     */
    public @JsonProperty("tableauServerFetchSearchQuery") String searchQuery;

    /**
     * If set, the field currently used to sort data sources.
     */
    public @JsonProperty("tableauServerFetchSort") int sortBy;

    /**
     * If set, the direction of the sort used to order data sources.
     * True corresponds to ascending, false to descending.
     */
    public @JsonProperty("tableauServerFetchAscending") boolean ascending;
}
