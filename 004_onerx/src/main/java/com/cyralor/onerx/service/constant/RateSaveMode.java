package com.cyralor.onerx.service.constant;

import com.cyralor.onerx.common.exception.model.UserInputException;

import org.apache.commons.lang3.StringUtils;

/**
 * What an administrator is doing when they enter a rate: fixing one that is already there
 * (CORRECT) or adding a new one (CHANGE).
 */
public enum RateSaveMode {

    /** Fix the price that is already in effect. */
    CORRECT,

    /** Add a new price. */
    CHANGE;

    /** Parse the value an administrator sent, failing with a sentence rather than a stack trace. */
    public static RateSaveMode of(final String raw) throws UserInputException {
        if (StringUtils.isBlank(raw)) {
            throw new UserInputException("Say whether this adds a new rate or fixes one that is already there");
        }
        for (RateSaveMode mode : RateSaveMode.values()) {
            // Input is trimmed and then matched against constant names, ignoring case. So "
            // correct " gives CORRECT. Blank input fails earlier with its own message.
            if (mode.name().equalsIgnoreCase(raw.trim())) {
                return mode;
            }
        }
        throw new UserInputException("Unknown save mode: " + raw);
    }
}
