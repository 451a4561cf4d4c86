package com.elverel.service.repository.user.source.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryDescriptor;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.source.RepositoryUserInfoLookupOptions;

/**
 * Credentials for a repository hosted outside (an external flavor): users that need elevated
 * privileges log in as the flavor's master user.
 */
public class HostedRepositoryUserInfoSource extends BasicRepositoryUserInfoSource {
  public HostedRepositoryUserInfoSource(IAppConfig appConfig, RepositoryDescriptor descriptor) {
    super(appConfig, descriptor);
  }

  @Override
  protected String getUsername(IRepositoryUser user) {
    if (isElevated(user)) {
      return m_appConfig.getProperty(getRepositoryFlavor().getMasterUserPropertyName(), String.class)
          .orElseGet(() -> super.getUsername(user));
    }
    return super.getUsername(user);
  }

  @Override
  protected String getSecret(IRepositoryUser user, String username, RepositoryUserInfoLookupOptions options) {
    if (isElevated(user)) {
      return m_appConfig.getProperty(getRepositoryFlavor().getMasterPasswordPropertyName(), String.class)
          .orElseGet(() -> super.getSecret(user, username, options));
    }
    return super.getSecret(user, username, options);
  }

  private boolean isElevated(IRepositoryUser user) {
    return user.needsElevatedPrivileges().orElse(false) && getRepositoryFlavor() != null;
  }
}
