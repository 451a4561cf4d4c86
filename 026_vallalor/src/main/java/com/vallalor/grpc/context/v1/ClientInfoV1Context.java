package com.vallalor.grpc.context.v1;

import com.vallalor.grpc.context.ClientInfo;
import com.vallalor.grpc.interceptors.context.IContextProvider;
import com.vallalor.microservices.context.IClientInfo;

import io.grpc.Context;
import io.grpc.Metadata;

/**
 * Information about the calling service. A server takes it from the CLIENT_INFO_HEADER, and
 * AuthenticationServerInterceptor replaces it with the identity of the client certificate when the
 * call came over TLS.
 */
public class ClientInfoV1Context implements IContextProvider {
    public static final Context.Key<IClientInfo> CLIENT_INFO_KEY = Context.key("client-info-v1");
    public static final Metadata.Key<String> CLIENT_INFO_HEADER = Metadata.Key.of("client-info-v1", Metadata.ASCII_STRING_MARSHALLER);

    /** @return the client info of the current call, or null if there is none */
    public static IClientInfo get() {
        return CLIENT_INFO_KEY.get();
    }

    @Override
    public Context readFromHeaders(Context context, Metadata headers) {
        String callingServiceName = headers.get(CLIENT_INFO_HEADER);
        if (callingServiceName == null || callingServiceName.isEmpty()) {
            return context;
        }
        return context.withValue(CLIENT_INFO_KEY, ClientInfo.newBuilder().setCallingServiceName(callingServiceName).build());
    }

    @Override
    public void writeToHeaders(Context context, Metadata headers) {
        IClientInfo clientInfo = CLIENT_INFO_KEY.get(context);
        if (clientInfo != null && clientInfo.getCallingServiceName() != null) {
            headers.put(CLIENT_INFO_HEADER, clientInfo.getCallingServiceName());
        }
    }
}
