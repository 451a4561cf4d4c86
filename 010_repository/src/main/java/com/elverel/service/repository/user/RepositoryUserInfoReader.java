package com.elverel.service.repository.user;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryDescriptor;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.auth.impl.RDSIAMTokenGenerator;
import com.elverel.service.repository.user.source.IRepositoryUserInfoSource;
import com.elverel.service.repository.user.source.RepositoryUserInfoLookupOptions;
import com.elverel.service.repository.user.source.RepositoryUserSourceException;
import com.elverel.service.repository.user.source.impl.BasicRepositoryUserInfoSource;
import com.elverel.service.repository.user.source.impl.HostedRepositoryUserInfoSource;
import com.elverel.service.repository.user.source.impl.IAMRepositoryUserInfoSource;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;
import com.elverel.service.repository.util.RepositoryConfigurationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to retrieve user info for the repository database
 */
public class RepositoryUserInfoReader {
  private static final Logger LOGGER = LoggerFactory.getLogger(RepositoryUserInfoReader.class);

  private IAppConfig m_appConfig;
  private IRepositoryConfigurationUtils m_configurationUtils;
  private String m_applicationName;

  /**
   * Default constructor for {@code RepositoryUserInfoReader}.  The provided {@link IAppConfig} is
   * used for configuration for the targeted database.
   *
   * @param appConfig the {@link IAppConfig} to use for interactions with a dcn config source
   */
  public RepositoryUserInfoReader(String applicationName, IAppConfig appConfig) {
    m_applicationName = applicationName;
    m_appConfig = appConfig;
    // The utilities read the same app config. Lookups rebuild the descriptor and source on every
    // call instead of caching them.
    m_configurationUtils = new RepositoryConfigurationUtils(m_appConfig);
  }

  /**
   * @return the currently configured flavor based a {@link RepositoryConfigurationUtils}
   */
  public RepositoryFlavor getCurrentFlavor() {
    return m_configurationUtils.getFlavor();
  }

  // Constructs the appropriate source depending on the flavor
  private IRepositoryUserInfoSource getSource(RepositoryDescriptor descriptor) {

    // IAM is checked before hosted, so a descriptor that is both uses the IAM source. Only RDS
    // supports IAM; any other flavor throws RepositoryUserSourceException.
    if (descriptor.useIAM()) {
      if (RepositoryFlavor.RDS.equals(descriptor.getFlavor())) {
        // A new token generator is created on each lookup, tagged with the application name.
        return new IAMRepositoryUserInfoSource(m_appConfig, descriptor, new RDSIAMTokenGenerator(m_applicationName));
      }
      throw new RepositoryUserSourceException("IAM for flavor " + descriptor.getFlavor() + " not supported");
    }
    
    if (descriptor.isHosted()) {
      return new HostedRepositoryUserInfoSource(m_appConfig, descriptor);
    }

    // Fallback when the descriptor is neither IAM nor hosted.
    return new BasicRepositoryUserInfoSource(m_appConfig, descriptor);
  }

  /**
   * Construct a repository descriptor from the currently configured flavor and AppConfig values for the
   *  target flavor.
   */
  RepositoryDescriptor getConfiguredRepositoryDescriptor() {
    return RepositoryDescriptor.fromRepositoryConfigurationUtils(m_configurationUtils);
  }

  /**
   * Return {@code IRepositoryUserInfo} for the specified repository user using basic options.  This is
   * equivalent to calling {@link RepositoryUserInfoReader#getUserInfo(IRepositoryUser, RepositoryUserInfoLookupOptions)} with
   * the default options.
   *
   * @param user the repository user to query for
   * @return the configured {@code IRepositoryUserInfo} for the specified user
   */
  public IRepositoryUserInfo getUserInfo(IRepositoryUser user) {

    // Same as the two-argument overload with default options, but without its debug log.
    IRepositoryUserInfoSource source = getSource(getConfiguredRepositoryDescriptor());
    return source.getUserInfo(user, RepositoryUserInfoLookupOptions.builder().build());
  }


  /**
   * Return {@code IRepositoryUserInfo} for the specified repository user using the provided options.
   *
   * @param user the repository user to query for
   * @param options {@code RepositoryUserInfoLookupOptions} which will be used for the lookup
   * @return the configured {@code IRepositoryUserInfo} for the specified user
   */
  public IRepositoryUserInfo getUserInfo(IRepositoryUser user, RepositoryUserInfoLookupOptions options) {
    // Logs the user's toString; for DataDrivenRepositoryUser that includes its key config.
    LOGGER.debug("Looking up user info for user {}", user);
    IRepositoryUserInfoSource source = getSource(getConfiguredRepositoryDescriptor());
    return source.getUserInfo(user, options);
  }

  /**
   * Retrieves {@code IBasicRepositoryUserInfo} for the requested user and target flavor using the
   * "current" AppConfig to obtain necessary configuration for that flavor.
   */
  public IBasicRepositoryUserInfo getBasicUserInfoForFlavor(IRepositoryUser user,  RepositoryFlavor requestedFlavor) {
    // The descriptor sets only the flavor, so the IAM and hosted choice follows the builder's
    // defaults, not the current configuration.
    RepositoryDescriptor descriptor = RepositoryDescriptor.builder().withFlavor(requestedFlavor).build();
    return getBasicUserInfo(user, descriptor, RepositoryUserInfoLookupOptions.Default());
  }

  /**
   * Return {@code IBasicRepositoryUserInfo} for the specified repository user using the provided options.
   *
   * @param user the repository user to query for
   * @param descriptor {@link RepositoryDescriptor} which will be used for the lookup
   * @param options {@link RepositoryUserInfoLookupOptions} which will be used for the lookup
   * @return the configured {@link IBasicRepositoryUserInfo} for the specified user
   */
  public IBasicRepositoryUserInfo getBasicUserInfo(IRepositoryUser user, RepositoryDescriptor descriptor, RepositoryUserInfoLookupOptions options) {
    // Uses the caller's descriptor as given; it is not combined with configured values.
    IRepositoryUserInfoSource source = getSource(descriptor);
    return source.getBasicUserInfo(user, options);
  }

  /**
   * Retrieves {@link IBasicRepositoryUserInfo} for the current repository configuration using
   * the provided {@code RepositoryUserInfoLookupOptions}.
   *
   * This useful for obtaining the appropriate {@code IBasicRepositoryUserInfo} using the dcn config
   * so that an operation can be performed on the currently configured repository.
   */
  public IBasicRepositoryUserInfo getBasicUserInfoForCurrentRepository(IRepositoryUser user, RepositoryUserInfoLookupOptions options) {
    // Same descriptor as getConfiguredRepositoryDescriptor.
    RepositoryDescriptor descriptor = RepositoryDescriptor.fromRepositoryConfigurationUtils(m_configurationUtils);
    IRepositoryUserInfoSource source = getSource(descriptor);
    return source.getBasicUserInfo(user, options);
  }
}
