/*
 * Builds an AWS STS credentials provider that assumes a given IAM role. The STS client itself uses
 * the SDK's default credentials and region lookup. Each call makes a new STS client and a role
 * session name from the sanitized application name followed by a random UUID. The provider
 * refreshes credentials by sending the same assume-role request again, in the background when
 * doAsyncUpdate is true.
 */
package com.elverel.service.repository.auth.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.auth.StsAssumeRoleCredentialsProvider;
import software.amazon.awssdk.services.sts.model.AssumeRoleRequest;

public class AWSAssumeRoleCredentialsProviderFactory
{

  private static final Logger s_logger = LoggerFactory.getLogger(AWSAssumeRoleCredentialsProviderFactory.class);

  /**
   * Obtain a Credentials Provider to assume the specified role for the arn using default aws credential provider
   */
  public static StsAssumeRoleCredentialsProvider getCredentialsProvider(String applicationName, boolean doAsyncUpdate, String assumeRoleArn)
  {
    // A blank or null argument throws IllegalArgumentException before any AWS client is created.
    Preconditions.checkArgument(StringUtils.isNotBlank(applicationName), "applicationName must not be blank");
    Preconditions.checkArgument(StringUtils.isNotBlank(assumeRoleArn), "assumeRoleArn is required");
    s_logger.debug("Building awsCredentialsProvider for arn {}", assumeRoleArn);

    StsClient stsClient = StsClient.builder().build();

    // Session names are limited to 64 characters
    String roleSessionName = StringUtils.truncate(sanitizeApplicationName(applicationName) + UUID.randomUUID(), 64);

    // The session name was cut to 64 characters. For example, a 40-character name plus a
    // 36-character UUID gives 76 characters, so only the first 24 UUID characters remain.
    AssumeRoleRequest assumeRoleRequest =
            AssumeRoleRequest.builder().roleSessionName(roleSessionName).roleArn(assumeRoleArn).build();

    StsAssumeRoleCredentialsProvider awsCredentialsProvider = StsAssumeRoleCredentialsProvider.builder()
            .stsClient(stsClient).asyncCredentialUpdateEnabled(doAsyncUpdate).refreshRequest(assumeRoleRequest).build();

    return awsCredentialsProvider;
  }

  /**
   * Replaces every character other than word characters and + = , . @ - with a hyphen, so "my
   * app/v2" becomes "my-app-v2".
   */
  @VisibleForTesting
  static String sanitizeApplicationName(String applicationName) {
    // AWS only allows alphanumeric, and the following symbols in the role session name: +=,.@-
    return applicationName.replaceAll("[^\\w+=,.@-]", "-");
  }
}
