package stirling.software.proprietary.policy.model;

import java.util.Map;

/** Stand-in for the host's description of one policy output: its type and options. */
public record OutputSpec(String type, Map<String, Object> options) {}
