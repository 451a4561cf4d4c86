/*
 * Builds the SnsAsyncClient bean that the package's services publish through, choosing between two
 * factory methods by the aws.endpoint property. When that property is absent or "false", a default
 * SDK client is built; any other value yields a client aimed at that URI with fixed credentials
 * and region.
 */
package com.landetia.ds.ltg.aws;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sns.SnsAsyncClient;

/**
 * Scanning this package with a Service filter registers the package's service classes, which take
 * an SnsAsyncClient, alongside the beans built here.
 */
@Configuration
@ComponentScan(basePackages = "com.landetia.ds.ltg.aws",
        includeFilters = @ComponentScan.Filter(Service.class))
public class AccountingConsumerConfig {

    /**
     * Uses the SDK's default region and credentials lookup, and is created only if aws.endpoint
     * is not set and no other SnsAsyncClient bean is already defined.
     */
    @Bean
    @ConditionalOnProperty(prefix = "aws", name = "endpoint", havingValue = "false", matchIfMissing = true)
    @ConditionalOnMissingBean(SnsAsyncClient.class)
    public SnsAsyncClient getSnsAsyncClient() {
        return SnsAsyncClient.builder().build();
    }

    /**
     * Spring treats a property set to anything but "false" as a match here, so exactly one of the
     * two client beans is created for any aws.endpoint value.
     */
    @Bean(name = "awsSnsClientLocal")
    @ConditionalOnProperty(prefix = "aws", name = "endpoint")
    public SnsAsyncClient getSnsAsyncClientForLocalhost(
            @Value("${aws.endpoint}") final String awsEndpoint)
            throws URISyntaxException {
        // Dummy credentials for a local SNS endpoint
        final AwsCredentials awsCredentials = AwsBasicCredentials.create("aaa", "bbb");

        // The region is fixed so the builder does not resolve one; a malformed endpoint makes new
        // URI throw, failing bean creation at startup.
        return SnsAsyncClient.builder()
                .credentialsProvider(StaticCredentialsProvider.create(awsCredentials))
                .region(Region.US_EAST_1)
                .endpointOverride(new URI(awsEndpoint)).build();
    }
}
