package com.elverel.service.repository.user;

/**
 * The credentials of a repository (PostgreSQL) user: the login sent to the server, the role name,
 * the secret (password or IAM token) and whether the user may log in.
 */
public interface IBasicRepositoryUserInfo {
  String getLogin();

  String getUsername();

  String getSecret();

  boolean isEnabled();
}
