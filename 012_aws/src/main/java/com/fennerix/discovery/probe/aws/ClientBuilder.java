/*
 * Builds EC2, S3 and IAM wrappers from one key credential and the region held by an AWSCache. Each
 * factory warns when the service metadata does not list the target region, then builds the SDK
 * client anyway. That client gets static credentials and a new Apache HTTP client. The HTTP client
 * uses the system proxy when one is set and enabled, and is passed to CachingHttpClient with the
 * shared cache and mode. Failures in proxy or cache setup are logged, not thrown.
 */
package com.fennerix.discovery.probe.aws;

import com.fennerix.discovery.cred.KeyCredential;
import com.fennerix.discovery.probe.aws.cache.CacheException;
import com.fennerix.discovery.probe.aws.cache.CachingHttpClient;
import com.fennerix.discovery.probe.aws.client.EC2;
import com.fennerix.discovery.probe.aws.client.IAM;
import com.fennerix.discovery.probe.aws.client.S3;
import com.fennerix.logging.LoggerFactory;
import com.fennerix.security.AuthProxy;
import com.fennerix.security.ProxyUtil;
import com.fennerix.setting.SystemState;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.ProxyConfiguration;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.ec2.Ec2Client;
import software.amazon.awssdk.services.ec2.Ec2ClientBuilder;
import software.amazon.awssdk.services.iam.IamClient;
import software.amazon.awssdk.services.iam.IamClientBuilder;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;

class ClientBuilder {

  private final KeyCredential cred;
  private final Region region;
  private final AWSCache cache;
  private final CachingHttpClient.Mode cacheMode;


  ClientBuilder(KeyCredential cred, AWSCache cache, CachingHttpClient.Mode cacheMode) {
    this.cred = cred;
    // Read once here, so the cache's region must be set before the builder is created; later
    // changes to it do not reach this builder.
    this.region = Region.of(cache.getRegion());
    this.cache = cache;
    this.cacheMode = cacheMode;
  }

  private AwsCredentialsProvider getAwsCredentialsProvider() {
    return StaticCredentialsProvider.create(AwsBasicCredentials.create(cred.getKeyId(), cred.getSecretKey()));
  }

  S3 s3() {
    // Only warns; the client is still built for this region even when it is not listed.
    if (!S3Client.serviceMetadata().regions().contains(region))
      LoggerFactory.getLogger(getClass()).warn("S3 not available in region " + region + ". Regions: "
          + S3Client.serviceMetadata().regions());

    S3ClientBuilder builder = S3Client.builder().credentialsProvider(getAwsCredentialsProvider()).region(region)
        .httpClient(buildSdkClient());

    return new S3(builder.build());
  }

  IAM iam() {
    // IAM always uses the global region, whatever region the cache holds.
    if (!IamClient.serviceMetadata().regions().contains(Region.AWS_GLOBAL))
      LoggerFactory.getLogger(getClass()).warn("IAM not available in region " + Region.AWS_GLOBAL + ". Regions: "
          + IamClient.serviceMetadata().regions());

    IamClientBuilder builder = IamClient.builder().credentialsProvider(getAwsCredentialsProvider())
        .region(Region.AWS_GLOBAL).httpClient(buildSdkClient());

    return new IAM(builder.build());
  }

  EC2 ec2() {
    if (!Ec2Client.serviceMetadata().regions().contains(region))
      LoggerFactory.getLogger(getClass()).warn("EC2 not available in region " + region + ". Regions: "
          + Ec2Client.serviceMetadata().regions());

    Ec2ClientBuilder builder = Ec2Client.builder().credentialsProvider(getAwsCredentialsProvider()).region(region)
        .httpClient(buildSdkClient());

    return new EC2(builder.build());
  }

  static ApacheHttpClient httpClient() {
    ApacheHttpClient.Builder b = ApacheHttpClient.builder();
    try {
      // Any exception while reading the proxy, such as a non-socket address failing its cast, is
      // logged and the client is built without a proxy.
      ProxyConfiguration proxy = proxyConfiguration();
      if (proxy != null)
        b = b.proxyConfiguration(proxy);
    } catch (Exception e) {
      LoggerFactory.getLogger(ClientBuilder.class).error("Failed to apply proxy settings", e);
    }
    return (ApacheHttpClient) b.build();
  }

  /**
   * Builds a new SDK HTTP client wrapped for record/replay caching.
   */
  private ApacheHttpClient buildSdkClient() {
    // Each s3, iam or ec2 call gets its own new HTTP client instance.
    ApacheHttpClient sdkClient = ClientBuilder.httpClient();

    // Wrap with recording logic
    try {
      // On failure the unwrapped client is still returned, so requests run without record/replay.
      CachingHttpClient.wrap(sdkClient, cache, cacheMode);
    } catch (CacheException x) {
      LoggerFactory.getLogger(getClass())
          .error("Failed to wrap SDK Client for record/replay. Cache will be incomplete.", x);
    }
    return sdkClient;
  }

  private static ProxyConfiguration proxyConfiguration() throws URISyntaxException {
    java.net.Proxy j_proxy = ProxyUtil.getProxy();

    // Build the SDK proxy configuration from the system proxy
    if (j_proxy != null) {
      URIBuilder uri = new URIBuilder();
      if (j_proxy instanceof AuthProxy) {
        AuthProxy p = (AuthProxy) j_proxy;
        // A disabled AuthProxy means no proxy at all, not the plain endpoint fallback below.
        if (!p.getEnabled())
          return null;
        ProxyConfiguration.Builder b = ProxyConfiguration.builder();
        InetSocketAddress addr = (InetSocketAddress) p.address();
        b = b.endpoint(uri.setHost(addr.getHostName()).setPort(addr.getPort()).build());

        if (p.getAuthEnabled() && p.getUser() != null) {
          String user = p.getUser();
          int domainDelim = user.indexOf('\\');
          // Accept either a backslash or a forward slash as the domain separator
          if (domainDelim == -1) {
            domainDelim = user.indexOf('/');
          }
          // A separator at index 0, as in '/ops', is not a domain, so the whole string including
          // the slash stays the username.
          if (domainDelim > 0) {
            b = b.ntlmDomain(user.substring(0, domainDelim)).ntlmWorkstation(SystemState.getHostname());
            user = user.substring(domainDelim + 1);
          }
          b = b.username(user).password(p.getPassword());
        }

        return b.build();
      } else {
        // Any other Proxy becomes a bare host and port endpoint without credentials.
        InetSocketAddress addr = (InetSocketAddress) j_proxy.address();
        return ProxyConfiguration.builder().endpoint(uri.setHost(addr.getHostName()).setPort(addr.getPort()).build())
            .build();
      }
    }
    // No system proxy: null leaves the SDK client without proxy settings.
    return null;
  }

}
