package stirling.software.proprietary.access.model;

/** Stand-in for the kinds of owned resource the host checks access to. */
public enum ResourceType {
    INTEGRATION_CONFIG
}
