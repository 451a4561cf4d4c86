package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_draft_document". */
public class FlowDraftDocumentType extends Type {
    public FlowDraftDocumentType(ProxyClientFactory proxyClientFactory) {
        super("flow_draft_document");
    }
}
