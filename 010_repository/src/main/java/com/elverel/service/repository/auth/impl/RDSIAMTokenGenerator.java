/*
 * Produces RDS IAM authentication tokens for connecting to the repository. On each call it builds
 * RdsUtilities with two inputs: credentials chosen from the descriptor (an assumed role when that
 * is enabled, otherwise the default chain) and the region from the default region chain. It then
 * signs a token for the proxy endpoint when the descriptor uses a proxy, and for the direct host
 * and port otherwise. The stored application name is used only to name assume-role sessions.
 */
package com.elverel.service.repository.auth.impl;

import com.elverel.service.repository.RepositoryDescriptor;
import com.elverel.service.repository.auth.IRepositoryIAMTokenGenerator;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.regions.providers.DefaultAwsRegionProviderChain;
import software.amazon.awssdk.services.rds.RdsUtilities;
import software.amazon.awssdk.services.rds.model.GenerateAuthenticationTokenRequest;

/**
 * leverage RDS utilities to construct IAM tokens
 */
public class RDSIAMTokenGenerator implements IRepositoryIAMTokenGenerator {

    private final String m_applicationName;

    public RDSIAMTokenGenerator(String applicationName) {
        m_applicationName = applicationName;
    }

    /**
     * Host and port are taken from the same endpoint, because a token is signed for a particular
     * host, port and user. For example, with RDS_PROXY set, both the proxy host and the proxy port
     * go into the request.
     */
    @Override
    public String getIAMToken(String username, RepositoryDescriptor repositoryDescriptor) {
        RdsUtilities rdsUtilities = RdsUtilities.builder()
                .credentialsProvider(getCredentialsProvider(repositoryDescriptor))
                .region(DefaultAwsRegionProviderChain.builder().build().getRegion())
                .build();

        return rdsUtilities.generateAuthenticationToken(
                GenerateAuthenticationTokenRequest.builder()
                        .hostname(repositoryDescriptor.isUsingProxy()
                                    ? repositoryDescriptor.getProxyHost()
                                    : repositoryDescriptor.getPgsqlHost()
                        )
                        .port(repositoryDescriptor.isUsingProxy()
                                    ? repositoryDescriptor.getProxyPort()
                                    : repositoryDescriptor.getPgsqlPort()
                        )
                        .username(username)
                        .build()
        );
    }

    /**
     * With assume-role on, this makes a new STS client and provider for every token request, with
     * background refresh turned off.
     */
    private AwsCredentialsProvider getCredentialsProvider(RepositoryDescriptor repositoryDescriptor) {
        if (repositoryDescriptor.useAssumeRole()) {
            return AWSAssumeRoleCredentialsProviderFactory.getCredentialsProvider(m_applicationName, false, repositoryDescriptor.getAssumeRoleArn());
        }
        return DefaultCredentialsProvider.create();
    }
}
