package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * \enum NegativeFormatEnum
 * Describes how to format negative numbers
 */
public enum NegativeFormatEnum {
    automatic("automatic"), ///< The negative format is determined automatically
    parentheses("parentheses"), ///< Negative numbers will be surrounded in parentheses
    /**
     * Outer versus inner sets where '-' sits relative to a prefix or suffix. With prefix "$" and
     * value 5, outerPrefix gives "-$5" and innerPrefix gives "$-5".
     */
    outerPrefix("outer-prefix"), ///< A '-' will be placed before the number, outside of any prefixes
    outerSuffix("outer-suffix"), ///< A '-' will be placed after the number, outside of any suffixes
    innerPrefix("inner-prefix"), ///< A '-' will be placed before the number, inside of any prefixes
    innerSuffix("inner-suffix"); ///< A '-' will be placed after the number, inside of any suffixes

    private String m_commandArgString;
    private NegativeFormatEnum(String commandArgString) {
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
    public static NegativeFormatEnum forValue(String strValue) {
        // Hyphenated strings such as "outer-prefix" must match exactly; "outerPrefix" throws
        // below.
        for (NegativeFormatEnum val : NegativeFormatEnum.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized NegativeFormatEnum value '" + strValue + "'");
    }
}
