/*
 * Base for fetch tasks that work through one IAM client, which is kept in a field subclasses read.
 */
package com.fennerix.discovery.probe.aws.fetch.iam;

import com.fennerix.discovery.probe.aws.client.IAM;
import com.fennerix.discovery.probe.aws.fetch.FetchTask;

public abstract class IAMFetchTask<T> extends FetchTask<T> {

    protected final IAM iam;

    public IAMFetchTask(IAM iam) {
        this.iam = iam;
    }
}
