/*
 * Marks a generative AI failure that may succeed on another attempt. It only forwards the status
 * info, and the cause when given, to LoomException together with a fixed bundle name.
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/** A failed generative AI request that may succeed when tried again. */
public class RetryableGPTLoomException extends LoomException {
    /**
     * The same bundle name NonRetryableGPTLoomException passes.
     */
    static final String BUNDLE = "loomRestResourceBundle";

    public RetryableGPTLoomException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo, BUNDLE);
    }

    public RetryableGPTLoomException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(serverStatusInfo, BUNDLE, cause);
    }
}
