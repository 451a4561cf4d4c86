package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.EntityType;
import com.vallalor.loom.nativeapi.enums.PickEntitySearchType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Wrapper for slow metadata search info
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SlowMetadataSearchPresModel extends BasePresentationModel {
    /**
     * Wildcard search term
     */
    public @JsonProperty("slowMetadataSearchTerm") String searchTerm;

    /**
     * Enum for the type of entity being searched for
     */
    public @JsonProperty("enumeratedEntityType") EntityType entityType;

    /**
     * Enum indicating the type of search requested.
     */
    public @JsonProperty("entitySearchType") PickEntitySearchType searchType;

    /**
     * Whether credentials should be checked to verify they can be used for access.
     */
    public @JsonProperty("checkPermissions") boolean checkPermissions;

    /**
     * Does the connection have valid permissions to access the database
     */
    public @JsonProperty("hasPermissions") boolean hasPermissions;

    /**
     * Connection Name to use to set credentials
     */
    public @JsonProperty("connectionName") String connectionName;
}
