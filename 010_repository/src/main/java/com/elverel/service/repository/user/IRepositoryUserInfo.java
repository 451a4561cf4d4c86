package com.elverel.service.repository.user;

/**
 * This object is used to track user information for a repository.
 *
 * Note: this interface only exposes read/get operations.
 */
public interface IRepositoryUserInfo extends IBasicRepositoryUserInfo {
  IRole getPrimaryUser();
  /**
   * In RepositoryUserInfo this returns the same role as getPreviousUser.
   */
  @Deprecated
  IRole getSecondaryUser();
  IRole getPreviousUser();
  IRole getPendingUser();
  IRole getBaseRole();
}
