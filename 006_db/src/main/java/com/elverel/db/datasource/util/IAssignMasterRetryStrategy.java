package com.elverel.db.datasource.util;

import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.concurrent.Future;

/**
 * Runs the assignment of a new master instance, retrying it as the strategy says; the future ends
 * with the instance once it is assigned.
 */
public interface IAssignMasterRetryStrategy {
    Future<ServiceInstanceInfo> assignMaster(ServiceInstanceInfo instance, IAssignment assignment);

    interface IAssignment {
        ServiceInstanceInfo assign(ServiceInstanceInfo instance) throws Exception;
    }
}
