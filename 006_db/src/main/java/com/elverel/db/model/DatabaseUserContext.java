/*
 * Immutable pair of a service identifier and the repository user that its connections authenticate
 * as, as DatabaseUserContextFactory builds it. Neither value is checked for null.
 */
package com.elverel.db.model;

import com.elverel.service.repository.user.IRepositoryUser;

/**
 * The repository user a service's connections log in as.
 */
public class DatabaseUserContext {
    private final String m_serviceIdentifier;
    private final IRepositoryUser m_connectionUser;

    public DatabaseUserContext(String serviceIdentifier, IRepositoryUser connectionUser) {
        m_serviceIdentifier = serviceIdentifier;
        m_connectionUser = connectionUser;
    }

    public String getServiceIdentifier() {
        return m_serviceIdentifier;
    }

    public IRepositoryUser getConnectionUser() {
        return m_connectionUser;
    }
}
