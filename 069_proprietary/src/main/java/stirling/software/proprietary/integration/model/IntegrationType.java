/*
 * Constants that integration configurations are stored under.
 */
package stirling.software.proprietary.integration.model;

public enum IntegrationType {
    S3,
    NETWORK,
    MCP,
    API,
    PURVIEW,
    CONSIGNO,
    VECTOR_DB,
    MICROSOFT_365,
    GOOGLE_WORKSPACE
}
