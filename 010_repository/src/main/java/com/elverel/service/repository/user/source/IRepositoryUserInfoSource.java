package com.elverel.service.repository.user.source;

import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;

import java.util.List;

/**
 * Interface for retrieving info about a repository user
 */
public interface IRepositoryUserInfoSource {
  /**
   * Get the repository flavor
   * @return the flavor of this source
   */
  RepositoryFlavor getRepositoryFlavor();


  /**
   * Get repository user info for the specified user
   * @param user the requested user
   * @param options for this user info lookup
   * @return an {@code IRepositoryUserInfo} for the specified user
   */
  IRepositoryUserInfo getUserInfo(IRepositoryUser user, RepositoryUserInfoLookupOptions options);


  /**
   * Get basic repository user info for the specified user
   * @param user the requested user
   * @param options for this user info lookup
   * @return an {@code IBasicRepositoryUserInfo} for the specified user
   */
  IBasicRepositoryUserInfo getBasicUserInfo(IRepositoryUser user, RepositoryUserInfoLookupOptions options);

  /**
   * Returns the users this user is a member of. Unlike the other lookups, it takes no lookup
   * options.
   */
  List<IRepositoryUser> getRoleMemberships(IRepositoryUser user);
}
