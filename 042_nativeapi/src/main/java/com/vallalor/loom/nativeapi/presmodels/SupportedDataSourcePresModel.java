/*
 * Describes one supported data source by caption, connection class name and connection type enum.
 * Null fields are dropped from the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.ConnectionTypeEnum;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Wrapper for supported data source info
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportedDataSourcePresModel extends BasePresentationModel {

    public @JsonProperty("caption") String caption;
    /**
     * The Java name className maps to the JSON key connectionClass, and connectionType on the next
     * line maps to connectionTypeEnum.
     */
    public @JsonProperty("connectionClass") String className;
    public @JsonProperty("connectionTypeEnum") ConnectionTypeEnum connectionType;
}
