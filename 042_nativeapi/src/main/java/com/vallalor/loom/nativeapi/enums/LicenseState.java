package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 *
 * Denotes the state of a product or feature with regards to its licensing status.
 */
public enum LicenseState {
    /**
     * Each constant's string is its JSON form: getCommandArgString writes it and forValue reads it
     * back. Renaming a constant leaves the JSON unchanged, but editing a string changes what is
     * written and accepted.
     */
    noLicense("no-license"), ///< No license.
    trialActive("trial-active"), ///< Product or feature is licensed and active. Product or feature is in trial state and currently active.
    trialExpired("trial-expired"), ///< Product or feature is in trial state and expired.
    graceActive("grace-active"), ///< Product or feature is licensed and active. Product or feature is not licensed, but enablement is automatic for a short period of time.
    maintExpiredTrialOk("maint-expired-trial-ok"), ///< Product or feature is licensed in trial. Maintenance for product has expired.
    maintExpired("maint-expired"), ///< Product or feature is NOT licensed. Maintenance for product has expired.
    licenseOk("license-ok"), ///< Product or feature is licensed and active. Product or feature is licensed and maintenance is active.
    licenseExpired("license-expired"), ///< Product or feature is licensed but no longer active. Product or feature license has expired.
    atrExpired("atr-expired"), ///< Product or feature license has expired. Additional detail: Auto Refresh has expired.
    licenseError("license-error"), ///< Product or feature is NOT licensed. The server lacks any licenses or a fatal error has occurred.
    licenseUnknown("license-unknown"); ///< Product or feature is NOT licensed.

    private String m_commandArgString;
    private LicenseState(String commandArgString) {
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
    public static LicenseState forValue(String strValue) {
        // Matching is exact and case-sensitive, so "License-OK" is rejected. If two strings were
        // equal, the first in declaration order would win.
        for (LicenseState val : LicenseState.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        // An empty or unknown string ends here. A null one fails earlier with NullPointerException
        // from equals.
        throw new RuntimeException("Unrecognized LicenseState value '" + strValue + "'");
    }
}
