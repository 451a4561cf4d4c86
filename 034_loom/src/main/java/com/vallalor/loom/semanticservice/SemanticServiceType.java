/*
 * Maps a semantic service object to a SemanticServiceType by testing its runtime class against the
 * four known service classes.
 */
package com.vallalor.loom.semanticservice;

import com.vallalor.semantics.service.LocalSemanticsService;
import com.vallalor.semantics.service.broker.SemanticsServiceBroker;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcImpl;
import com.vallalor.semantics.service.remote.apirunners.RemoteSemanticService;

public enum SemanticServiceType {
    Broker,
    InMemory,
    Local,
    Remote,
    Invalid;

    /**
     * The checks run in a fixed order, so an object matching more than one class gets the first
     * type; null or any unmatched object yields Invalid.
     */
    public static SemanticServiceType getSemanticServiceType(IMaestroSemanticService semanticService){
        if(semanticService instanceof LocalSemanticsService){
            return InMemory;
        }

        if (semanticService instanceof LocalSemanticServiceGrpcImpl){
            return Local;
        }

        if (semanticService instanceof SemanticsServiceBroker){
            return Broker;
        }

        if (semanticService instanceof RemoteSemanticService){
            return Remote;
        }

        return Invalid;
    }
}
