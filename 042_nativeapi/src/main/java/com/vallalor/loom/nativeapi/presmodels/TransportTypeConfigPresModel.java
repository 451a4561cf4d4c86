package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/** The transport type configuration information, which determines
 *  how and over what protocol to talk to the data source
 *@see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TransportTypeConfigPresModel extends BasePresentationModel {
    /**
     * A readable name for this transport type.
     */
    public @JsonProperty("transportTypeName") String transportTypeName;

    /**
     * The naming convention for attributes put into the connection dictionary.
     */
    public @JsonProperty("transportType") String attrTransportType;

    /**
     * Whether or not the HTTP path field should be displayed for this connection.
     */
    public @JsonProperty("showHttpPath") boolean showHTTPPath;

    /**
     * The mapping between connection types and authorization options for this transport type.
     */
    public @JsonProperty("connTypeToAuthOptionMappings") ConnTypeToAuthOptionMappingPresModel[] connTypeToAuthOptionMappings;
}
