package com.vallalor.loom.common.config;

/**
 * Represents the different environments in which Prep can run.
 * Each environment corresponds to a specific deployment context (Desktop, FlowEditor, Conductor, SDK, or CLI)
 * and provides consistent identification for configuration and User-Agent headers.
 */
public enum PrepEnvironment
{
    /**
     * Prep Builder running as a desktop application.
     */
    PREP_BUILDER("desktop", "Tableau Prep Builder/"),

    /**
     * Prep Web Authoring running On-Premise.
     */
    FLOW_EDITOR_ONPREM("pwa", "Tableau Prep Web Authoring (OnPrem)/"),

    /**
     * Prep Web Authoring running in the Cloud.
     */
    FLOW_EDITOR_ONLINE("pwa_online", "Tableau Prep Web Authoring (Cloud)/"),


    /**
     * Prep Conductor running On-Premise.
     */
    CONDUCTOR_ONPREM("server", "Tableau Prep Conductor (OnPrem)/"),

    /**
     * Prep Conductor running in the Cloud.
     */
    CONDUCTOR_ONLINE("server_online", "Tableau Prep Conductor (Cloud)/"),

    /**
     * Prep SDK environment.
     */
    FLOW_SDK("sdk", "Tableau Prep SDK/"),

    /**
     * Prep CLI environment.
     */
    PREP_CLI("cli", "Tableau Prep CLI/"),

    /**
     * Unknown environment (fallback).
     */
    UNKNOWN("unknown", "Tableau Prep/");

    /** Short identifier used in configuration. */
    private final String configName;

    /** Prefix used for environment-specific User-Agent headers. */
    private final String userAgentPrefix;

    /**
     * Config names must stay unique ignoring case, since fromConfigName returns the first match in
     * declaration order.
     */
    PrepEnvironment(String configName, String userAgentPrefix)
    {
        this.configName = configName;
        this.userAgentPrefix = userAgentPrefix;
    }

    /**
     * @return the short configuration name
     */
    public String getConfigName()
    {
        return configName;
    }

    /**
     * @return the User-Agent prefix associated with this environment.
     */
    public String getUserAgentPrefix()
    {
        return userAgentPrefix;
    }

    /**
     * Returns the corresponding {@link PrepEnvironment} for a given string value.
     *
     * @param name the environment name
     * @return the matching environment or {@link #UNKNOWN} if no match is found
     */
    public static PrepEnvironment fromConfigName(String name)
    {
        // A null name gives UNKNOWN rather than an exception.
        if (name == null)
        {
            return UNKNOWN;
        }

        // Compares against configName, not the constant name: "PWA" finds FLOW_EDITOR_ONPREM, but
        // "PREP_BUILDER" gives UNKNOWN.
        for (PrepEnvironment env : values())
        {
            if (env.configName.equalsIgnoreCase(name))
            {
                return env;
            }
        }

        // An unmatched name and "unknown" both give UNKNOWN, so callers cannot tell them apart.
        return UNKNOWN;
    }
}
