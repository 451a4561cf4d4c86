/*
 * System exception for a failed external script. When the cause is a PluginExecutionException it
 * is kept, and the plain message, localized message and unresolved error message all come from it.
 * For any other cause each of these falls back to the parent's version.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.vallalor.loom.plugin.PluginExecutionException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nonnull;

public class ExternalScriptException extends LangSystemException {

    /**
     * Empty unless the constructor received a PluginExecutionException; all three overrides branch
     * on this.
     */
    private Optional<PluginExecutionException> scriptException = Optional.empty();

    public ExternalScriptException(@Nonnull ServerStatusInfo serverStatusInfo, Exception scriptException) {
        super(serverStatusInfo, scriptException);
        // instanceof is false for null, so a null cause leaves the field empty and the parent
        // messages are used.
        if (scriptException instanceof PluginExecutionException) {
            this.scriptException = Optional.of((PluginExecutionException) scriptException);
        }
    }

    @Override
    public String getMessage() {
        return scriptException.map(PluginExecutionException::getMessage).orElseGet(super::getMessage);
    }

    @Override
    public String getMessage(Locale locale) {
        return scriptException.map(pExe -> pExe.getMessage(locale)).orElseGet(() -> super.getMessage(locale));
    }

    @Override
    public ErrorMessage getUnresolvedErrorMessage() {
        return scriptException.map(PluginExecutionException::getErrorMessage).orElseGet(super::getUnresolvedErrorMessage);
    }

}
