/*
 * Declares one call that takes a FlowEditSession and returns a FlowEditSession.
 */
package com.vallalor.loom.nativeApi;

import com.vallalor.loom.common.FlowEditSession;

public interface IManageSession {

    FlowEditSession refreshSession(FlowEditSession session);
}
