/*
 * For calls whose actor is known, wraps the call's listener so that onMessage and onHalfClose run
 * with the user id, site id and session id in the SLF4J MDC. After each callback, the thread's
 * previous MDC is restored. The actor is read once, when interceptCall runs, and the same values
 * serve every wrapped callback. Other listener callbacks are forwarded without the MDC entries.
 */
package com.vallalor.grpc.interceptors.logging;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;

import io.grpc.ForwardingServerCallListener;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;

import java.util.Map;

import org.slf4j.MDC;

/**
 * Puts the caller's actor (read into the context by ActorV1Context) into the MDC while the call's
 * handler runs, so log lines name the user and site.
 */
public class ActorV1ServerInterceptor implements ServerInterceptor {
    public static final String MDC_USER_ID_KEY = "userId";
    public static final String MDC_SITE_ID_KEY = "siteId";
    public static final String MDC_SESSION_ID_KEY = "sessionId";

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
                                                                 ServerCallHandler<ReqT, RespT> next) {
        final ProtobufActor actor = ActorV1Context.get();
        // The call is started in both branches, so a missing actor only skips the MDC wrapping.
        final ServerCall.Listener<ReqT> listener = next.startCall(call, headers);
        if (actor == null) {
            return listener;
        }
        return new ForwardingServerCallListener.SimpleForwardingServerCallListener<ReqT>(listener) {
            @Override
            public void onMessage(ReqT message) {
                run(() -> super.onMessage(message));
            }

            @Override
            public void onHalfClose() {
                run(super::onHalfClose);
            }

            private void run(Runnable callback) {
                // The copy is taken before the puts so that the thread's earlier MDC, possibly
                // from another call on a reused thread, can be put back.
                Map<String, String> previous = MDC.getCopyOfContextMap();
                MDC.put(MDC_USER_ID_KEY, Integer.toString(actor.getUserId()));
                MDC.put(MDC_SITE_ID_KEY, Integer.toString(actor.getSiteId()));
                MDC.put(MDC_SESSION_ID_KEY, actor.getSessionId());
                try {
                    callback.run();
                } finally {
                    // getCopyOfContextMap gives null when the MDC was empty, so the entries added
                    // here are cleared instead.
                    if (previous != null) {
                        MDC.setContextMap(previous);
                    } else {
                        MDC.clear();
                    }
                }
            }
        };
    }
}
