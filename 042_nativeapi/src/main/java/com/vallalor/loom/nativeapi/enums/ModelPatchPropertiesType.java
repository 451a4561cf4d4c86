package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * The enum represents the type of a property corresponding to one of ModelPatchProperties
 */
public enum ModelPatchPropertiesType {
    /**
     * Strings carry a "t-" prefix, so tUint is "t-uint", and a bare "uint" or "int" is rejected.
     * tInvalid still deserializes like any other value.
     */
    tInvalid("t-invalid"), ///< A type representing the invalid type
    tInt("t-int"), ///< A type representing a signed integer type
    tUint("t-uint"), ///< A type representing an unsigned integer type
    tString("t-string"), ///< A type representing a string type
    tBool("t-bool"); ///< A type representing a boolean type

    private String m_commandArgString;
    private ModelPatchPropertiesType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    /**
     * Retrieves the command arg string for the enum
     */
    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    /**
     * Retrieves the enum value based off the command arg string
     * @param strValue String value to convert to enum value
     */
    @JsonCreator
    public static ModelPatchPropertiesType forValue(String strValue) {
        // The match is exact and case-sensitive, scanning values() in declaration order.
        for (ModelPatchPropertiesType val : ModelPatchPropertiesType.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // Empty or unknown text throws here. Null fails earlier with NullPointerException from
        // equals.
        throw new RuntimeException("Unrecognized ModelPatchPropertiesType value '" + strValue + "'");
    }
}
