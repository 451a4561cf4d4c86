/*
 * Lists the resources Maestro may load as property sources. Each entry gives its location, whether
 * a failed load aborts startup, and the reason logged when an optional load fails.
 */
package com.vallalor.loom.rest.spring;

public enum MaestroPropertySource
{
    ServerProperties("META-INF/resources/application-srv.properties", false, "This is only supplied in a flow processor context."),
    WebProperties("META-INF/resources/application-web.properties", false, "This is only supplied in a flow editor context."),
    /**
     * This entry and DesktopFeatureFlags are read by the YAML loader, whose failures always throw,
     * so isRequired and the reason are not consulted for them.
     */
    FeatureFlags("META-INF/resources/default-settings.yml", false, "This is only supplied in a server context."),
    DesktopFeatureFlags("classpath:/default-settings.json", false,"This is only supplied in a desktop context."),
    SdkProperties("classpath:/application-sdk.properties", false, "Only required to supply configs for the flow SDK."),
    /**
     * The only required source; its null reason is never logged because a failure here throws
     * first.
     */
    DefaultProperties("classpath:/config-defaults.properties", true, null),
    VersionProperties("META-INF/resources/version.properties", false, "This file is only supplied in a server context."),
    CLIBuildVersionProperties("classpath:/buildVersion.properties", false, "Only required to supply version information to CLI."),

    ;

    public String path;
    public boolean isRequired;
    // Reason logged as to why a property source wasn't loaded.
    public String notLoadedReason;

    MaestroPropertySource(final String path, final boolean isRequired, final String notLoadedReason)
    {
        this.path = path;
        this.isRequired = isRequired;
        this.notLoadedReason = notLoadedReason;
    }
}
