package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_run_attachment". */
public class FlowRunAttachmentType extends Type {
    public FlowRunAttachmentType(ProxyClientFactory proxyClientFactory) {
        super("flow_run_attachment");
    }
}
