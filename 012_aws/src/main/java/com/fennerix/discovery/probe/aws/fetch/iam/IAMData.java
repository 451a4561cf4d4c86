/*
 * Calls the IAM client for the account aliases and then the current user, discards both results,
 * and returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.iam;

import com.fennerix.discovery.probe.aws.client.IAM;

public class IAMData extends IAMFetchTask<Object> {

    public IAMData(IAM iam) {
        super(iam);
    }

    @Override
    public Object call() throws Exception {
        iam.accountAliases();
        iam.getUser();

        return null;
    }
}
