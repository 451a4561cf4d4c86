package com.elverel.service.repository.user.source.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryDescriptor;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfo;
import com.elverel.service.repository.user.source.IRepositoryUserInfoSource;
import com.elverel.service.repository.user.source.RepositoryUserInfoLookupOptions;
import com.elverel.service.repository.user.source.RepositoryUserSourceException;

import java.util.List;

/**
 * Reads a user's credentials from the app config, under the keys the user names. A user whose
 * enabled key is unset is enabled.
 */
public class BasicRepositoryUserInfoSource implements IRepositoryUserInfoSource {
  protected final IAppConfig m_appConfig;
  protected final RepositoryDescriptor m_descriptor;

  public BasicRepositoryUserInfoSource(IAppConfig appConfig, RepositoryDescriptor descriptor) {
    m_appConfig = appConfig;
    m_descriptor = descriptor;
  }

  @Override
  public RepositoryFlavor getRepositoryFlavor() {
    return m_descriptor.getFlavor();
  }

  @Override
  public IRepositoryUserInfo getUserInfo(IRepositoryUser user, RepositoryUserInfoLookupOptions options) {
    String username = getUsername(user);
    return new RepositoryUserInfo(username, getSecret(user, username, options), isEnabled(user));
  }

  @Override
  public IBasicRepositoryUserInfo getBasicUserInfo(IRepositoryUser user, RepositoryUserInfoLookupOptions options) {
    return getUserInfo(user, options);
  }

  @Override
  public List<IRepositoryUser> getRoleMemberships(IRepositoryUser user) {
    return user.defaultRoleMemberships();
  }

  protected String getUsername(IRepositoryUser user) {
    return m_appConfig.getProperty(user.getUsernameKey(), String.class)
        .orElseThrow(() -> new RepositoryUserSourceException("No username configured under " + user.getUsernameKey()));
  }

  protected String getSecret(IRepositoryUser user, String username, RepositoryUserInfoLookupOptions options) {
    return user.getPasswordKey() == null ? null : m_appConfig.getProperty(user.getPasswordKey(), String.class).orElse(null);
  }

  protected boolean isEnabled(IRepositoryUser user) {
    return user.getEnabledKey() == null || m_appConfig.getProperty(user.getEnabledKey(), Boolean.class).orElse(true);
  }
}
