/*
 * Kinds of proxy in front of the repository; NONE means a direct connection.
 */
package com.elverel.service.repository;

public enum RepositoryProxyType {
    NONE,
    // RDS Proxy
    RDS_PROXY
}
