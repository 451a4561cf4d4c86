package com.elverel.service.repository;

/**
 * Centralized resource for readable constants
 */
public abstract class RepositoryConstants {

    /**
     * These are format patterns: the %s takes a flavor value, so "rds" gives
     * "external.service.pgsql.versions.allowed.rds". Versions within one value are separated by
     * ALT_PGSQL_VERSION_SEPARATOR.
     */
    public static final String ALT_PG_VERSIONS_ALLOWED_BY_FLAVOR_KEY = "external.service.pgsql.versions.allowed.%s";
    public static final String ALT_PG_VERSIONS_FORBIDDEN_BY_FLAVOR_KEY =  "external.service.pgsql.versions.forbidden.%s";
    public static final String ALT_PGSQL_VERSION_SEPARATOR = ",";

    /** the host for the pgsql service */
    public static final String PGSQL_HOST = "pgsql.host";

    /** the port of the pgsql service */
    public static final String PGSQL_PORT = "pgsql.port";

    /** The default PGSQL port to use if a port isn't specified */
    public static final int DEFAULT_PGSQL_PORT = 5432;

    /**
     * Key for whether an external pgsql service is used. The kind of external service is read
     * separately, under EXTERNAL_FLAVOR.
     */
    public static final String EXTERNAL_ENABLED = "external.service.pgsql.enabled";

    /** Database service flavor */
    public static final String EXTERNAL_FLAVOR = "external.service.pgsql.flavor";

    /** SSL on for pgsql connections */
    public static final String PGSQL_SSL_ENABLED = "pgsql.ssl.enabled";

    /** SSLMode to use for pgsql connections */
    public static final String PGSQL_SSL_SSLMODE = "pgsql.ssl.sslmode";

    /** SSL pre-shared certificates for pgsql connections */
    public static final String PGSQL_CERT_BYTES = "pgsql.ssl.cert.bytes";

    /** Keepalive property for the JDBC connection */
    public static final String JDBC_KEEPALIVE = "jdbc.keepalive";

    /** property for the JDBC login timeout */
    public static final String JDBC_LOGIN_TIMEOUT = "jdbc.loginTimeout";

    /** default JDBC login timeout */
    public static final int DEFAULT_JDBC_LOGIN_TIMEOUT = 120;

    /**
     * Feature flag key for least privilege. The two scope constants below name the scopes the flag
     * is evaluated under. PGLEASTPRIVILEGE_ENABLED is the plain configuration key.
     */
    public static final String PGLEASTPRIVILEGE_FEATURE_FLAG = "features.PGLeastPrivilegeEnablement";
    public static final String PGLEASTPRIVILEGE_FEATURE_FLAG_USER_SCOPE = "dbUserName";
    /**
     * This holds the same string as PGSQL_RESOURCE_GOVERNANCE_FEATUREFLAG_SERVICE_SCOPE, but the
     * two are separate constants, so changing one leaves the other as it is.
     */
    public static final String PGLEASTPRIVILEGE_FEATURE_FLAG_SERVICE_SCOPE = "serviceIdentifier";
    public static final String PGLEASTPRIVILEGE_ENABLED = "pgsql.leastprivilege.enabled";

    /** IAM e.g. true */
    public static final String PGSQL_IAM_ENABLED = "pgsql.iamEnabled";

    /** enable rds proxy e.g. false */
    public static final String PGSQL_RDS_PROXY_ENABLED = "pgsql.rdsProxyEnabled";

    /** enable assume role e.g. false */
    public static final String PGSQL_IAM_ASSUME_ROLE = "pgsql.iamAssumeRole";

    /** assume role arn */
    public static final String PGSQL_IAM_ASSUME_ROLE_ARN = "pgsql.iamAssumeRoleArn";

    /** rds proxy e.g. <proxy-name>.<proxy-id>.<region>.rds.amazonaws.com */
    public static final String PGSQL_RDS_PROXY_HOST = "pgsql.rdsProxyHost";

    /** The default RDS Proxy port */
    public static final int PGSQL_RDS_PROXY_PORT = 5432;

    /** Feature flag value key for Pgsql Resource Governance */
    public static final String PGSQL_RESOURCE_GOVERNANCE_FEATUREFLAG = "features.PgsqlResourceGovernance";

    /** Configuration value key for Pgsql Resource Governance */
    public static final String PGSQL_RESOURCE_GOVERNANCE_ENABLED = "pgsql.resourcegovernance.enabled";

    /** Feature flag service scope key for Pgsql Resource Governance */
    public static final String PGSQL_RESOURCE_GOVERNANCE_FEATUREFLAG_SERVICE_SCOPE =
            "serviceIdentifier";

    /** Configuration value key for Pgsql Resource Governance sampling delay in milliseconds */
    public static final String PGSQL_RESOURCE_GOVERNANCE_SAMPLE_DELAY_MS = "pgsql.resourcegovernance.sample.delay_ms";

    /** Configuration value key for Pgsql Resource Governance notifications timeout in milliseconds */
    public static final String PGSQL_RESOURCE_GOVERNANCE_NOTIFIER_TIMEOUT_MS = "pgsql.resourcegovernance.notifier.timeout_ms";

    /** Configuration value for Pgsql Resource Governance limit on CPU usage per transaction */
    public static final String PGSQL_RESOURCE_GOVERNANCE_TX_CPU_LIMIT = "pgsql.resourcegovernance.tx.cpu.limit";
}
