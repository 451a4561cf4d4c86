package com.elverel.service.repository.user.source.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryDescriptor;
import com.elverel.service.repository.auth.IRepositoryIAMTokenGenerator;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.source.RepositoryUserInfoLookupOptions;

/**
 * Credentials for a repository that authenticates with IAM: the secret is a fresh IAM token for
 * the user when passwordless IAM is asked for, else the configured password.
 */
public class IAMRepositoryUserInfoSource extends BasicRepositoryUserInfoSource {
  private final IRepositoryIAMTokenGenerator m_tokenGenerator;

  public IAMRepositoryUserInfoSource(IAppConfig appConfig, RepositoryDescriptor descriptor,
      IRepositoryIAMTokenGenerator tokenGenerator) {
    super(appConfig, descriptor);
    m_tokenGenerator = tokenGenerator;
  }

  @Override
  protected String getSecret(IRepositoryUser user, String username, RepositoryUserInfoLookupOptions options) {
    if (options.usePasswordlessIam()) {
      return m_tokenGenerator.getIAMToken(username, m_descriptor);
    }
    return super.getSecret(user, username, options);
  }
}
