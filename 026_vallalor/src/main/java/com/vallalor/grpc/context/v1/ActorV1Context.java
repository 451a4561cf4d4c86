package com.vallalor.grpc.context.v1;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.grpc.interceptors.context.IContextProvider;

import io.grpc.Context;
import io.grpc.Metadata;

/**
 * The actor (user) on whose behalf a call runs. A client binds it with
 * {@code ActorV1Context.with(actor).call(...)}; the outgoing calls made inside carry it in the
 * ACTOR_HEADER, and a server reads it back into its context.
 */
public class ActorV1Context implements IContextProvider {
    public static final Context.Key<ProtobufActor> ACTOR_KEY = Context.key("actor-v1");
    public static final Metadata.Key<byte[]> ACTOR_HEADER = Metadata.Key.of("actor-v1-bin", Metadata.BINARY_BYTE_MARSHALLER);

    /** @return a context, derived from the current one, that holds the actor */
    public static Context with(ProtobufActor actor) {
        return Context.current().withValue(ACTOR_KEY, actor);
    }

    /** @return the actor of the current call, or null if none was bound */
    public static ProtobufActor get() {
        return ACTOR_KEY.get();
    }

    @Override
    public Context readFromHeaders(Context context, Metadata headers) {
        byte[] serialized = headers.get(ACTOR_HEADER);
        if (serialized == null) {
            return context;
        }
        try {
            return context.withValue(ACTOR_KEY, ProtobufActor.parseFrom(serialized));
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException("Invalid actor header", e);
        }
    }

    @Override
    public void writeToHeaders(Context context, Metadata headers) {
        ProtobufActor actor = ACTOR_KEY.get(context);
        if (actor != null) {
            headers.put(ACTOR_HEADER, actor.toByteArray());
        }
    }
}
