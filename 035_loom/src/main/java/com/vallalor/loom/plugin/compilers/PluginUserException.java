/*
 * Adapts a PluginExecutionException to the compiler's LangUserException type, pairing it with
 * status info while taking every message from the wrapped exception.
 */
package com.vallalor.loom.plugin.compilers;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.plugin.PluginExecutionException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Locale;

import javax.annotation.Nonnull;

/** Represents when there's an exception with the execution plugin. */
class PluginUserException extends LangUserException {
    private final PluginExecutionException pluginExecutionException;

    PluginUserException(
            @Nonnull ServerStatusInfo serverStatusInfo,
            PluginExecutionException pluginExecutionException) {
        super(serverStatusInfo);
        this.pluginExecutionException = pluginExecutionException;
    }

    @Override
    public String getMessage() {
        // The text comes from the wrapped exception's ErrorMessage, so this no-argument form is
        // rendered in US English.
        return pluginExecutionException.getMessage();
    }

    @Override
    public String getMessage(Locale locale) {
        return pluginExecutionException.getMessage(locale);
    }
}
