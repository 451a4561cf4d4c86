package com.elverel.db.datasource.db.selector;

import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.concurrent.Future;

/**
 * Told when the leader (the instance to send work to) changes; null when there is none.
 */
public interface IServiceLeaderConsumer {
    Future<ServiceInstanceInfo> setTarget(ServiceInstanceInfo newLeader);
}
