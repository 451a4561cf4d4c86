package stirling.software.proprietary.policy.model;

import java.util.Map;

/** Stand-in for the host's description of one policy input: its type and options. */
public record InputSpec(String type, Map<String, Object> options) {}
