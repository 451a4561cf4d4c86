package com.elverel.service.repository.user.source;

/**
 * Thrown when a repository user's credentials cannot be looked up.
 */
public class RepositoryUserSourceException extends RuntimeException {
  public RepositoryUserSourceException(String message) {
    super(message);
  }
}
