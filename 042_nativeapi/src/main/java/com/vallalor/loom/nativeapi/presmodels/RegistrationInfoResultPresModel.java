package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

/**
 * Description of registration information.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RegistrationInfoResultPresModel extends BasePresentationModel {
    /**
     * The licensing error, if any.
     */
	public @JsonProperty("licensingError") LicensingErrorPresModel error;

    /**
     * A HashMap containing the set of fields collected for registration information,
     * and the value of the fields if found.
     */
	public @JsonProperty("registrationFields") HashMap<String, String> registrationFields;
}
