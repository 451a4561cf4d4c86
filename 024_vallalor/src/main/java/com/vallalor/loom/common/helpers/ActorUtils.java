/*
 * Converts the gRPC Actor carried in an app context's authentication info into a ProtobufActor,
 * copying user and site ids and luids and the session id.
 */
package com.vallalor.loom.common.helpers;

import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.microservices.common.v1.Actor;

public class ActorUtils {
    public static ProtobufActor getActor(PrepAppContext appContext) {
        // A null context or authentication info throws NullPointerException here.
        return getActor(appContext.getAuthenticationInfo().getActor());
    }

    public static ProtobufActor getActor(Actor tableauGrpcActor) {
        return ProtobufActor.newBuilder()
            .setUserId(tableauGrpcActor.getUserId())
            .setUserLuid(tableauGrpcActor.getUserLuid())
            .setSiteId(tableauGrpcActor.getSiteId())
            .setSiteLuid(tableauGrpcActor.getSiteLuid())
            .setSessionId(tableauGrpcActor.getSessionId())
            .build();
    }
}
