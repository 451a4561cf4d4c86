/*
 * Response that returns a connection id with its settings object and its initial SQL settings,
 * each omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetConnectionSettingsResultPresModel extends BasePresentationModel {
    @JsonProperty("connectionId")
    public String connectionId;

    @JsonProperty("connectionSettings")
    public ConnectionSettingsPresModel connectionSettings;

    /**
     * The key 'initialSqlPresModel' differs from the field name initialSqlSettings.
     */
    @JsonProperty("initialSqlPresModel")
    public InitialSQLPresModel initialSqlSettings;
}
