/*
 * Marks a generative AI failure that is not worth trying again. It only forwards the status info,
 * and the cause when given, to LoomException together with a fixed bundle name.
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/** A failed generative AI request that fails again when tried again. */
public class NonRetryableGPTLoomException extends LoomException {
    /**
     * The same bundle name RetryableGPTLoomException passes.
     */
    static final String BUNDLE = "loomRestResourceBundle";

    public NonRetryableGPTLoomException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo, BUNDLE);
    }

    public NonRetryableGPTLoomException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(serverStatusInfo, BUNDLE, cause);
    }
}
