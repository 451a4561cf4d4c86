package com.elverel.maestro.sos.types;

import com.elverel.sos.Type;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

/** Stand-in (stubs/sos-types) for the object store type "flow_draft_packaged_files". */
public class FlowDraftPackagedFilesType extends Type {
    public FlowDraftPackagedFilesType(ProxyClientFactory proxyClientFactory) {
        super("flow_draft_packaged_files");
    }
}
