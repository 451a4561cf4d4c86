package com.elverel.service.repository.auth;

import com.elverel.service.repository.RepositoryDescriptor;

/**
 * methods for generating IAM tokens
 */
public interface IRepositoryIAMTokenGenerator {
    /**
     * Returns the user-speced IAM token used for connecting to repository
     * @param username the username for the dbconn user
     * @param repositoryDescriptor the database descriptor
     * @return the token
     */
    String getIAMToken(String username, RepositoryDescriptor repositoryDescriptor);
}
