/*
 * Response with a tableauPath string, a version object under 'tableauVersionPrep' and an error
 * message under 'errorMessagePrep', each omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetTableauDesktopInfoResultPresModel extends BasePresentationModel {
    @JsonProperty("tableauPath")
    public String tableauPath;

    @JsonProperty("tableauVersionPrep")
    public TableauDesktopVersionPresModel tableauVersion;

    @JsonProperty("errorMessagePrep")
    public String errorMsg;
}
