/*
 * Wraps an IAM SDK client for reading the account's aliases and the calling user. An access check
 * is done by fetching the current user. Aliases are read page by page with ResultIterator, using
 * the marker and truncated flag.
 */
package com.fennerix.discovery.probe.aws.client;

import com.fennerix.discovery.probe.aws.iterator.ResultIterator;

import java.util.List;

import software.amazon.awssdk.services.iam.IamClient;
import software.amazon.awssdk.services.iam.model.GetUserResponse;
import software.amazon.awssdk.services.iam.model.ListAccountAliasesRequest;
import software.amazon.awssdk.services.iam.model.ListAccountAliasesResponse;

public class IAM extends AWSClient {
    private final IamClient iam;

    public IAM(IamClient iam) {
        this.iam = iam;
    }

    @Override
    public void testAccess() {
        // Any exception from the GetUser call goes straight to the caller; the response itself is
        // thrown away.
        getUser();
    }

    public List<String> accountAliases() {
        ListAccountAliasesRequest request = ListAccountAliasesRequest.builder().build();
        return new ResultIterator<ListAccountAliasesRequest, ListAccountAliasesResponse, String>(
                result -> result.isTruncated() ? result.marker() : null,
                marker -> iam.listAccountAliases(request.toBuilder().marker(marker).build()),
                result -> result.accountAliases())
                .exhaust();
    }

    public GetUserResponse getUser() {
        return iam.getUser();
    }
}
