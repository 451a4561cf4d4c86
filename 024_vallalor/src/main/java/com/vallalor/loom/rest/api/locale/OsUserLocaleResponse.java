/*
 * JSON payload carrying the operating system user's locale string.
 */
package com.vallalor.loom.rest.api.locale;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OsUserLocaleResponse {
    @JsonProperty("osUserLocale")
    public String osUserLocale;
}
