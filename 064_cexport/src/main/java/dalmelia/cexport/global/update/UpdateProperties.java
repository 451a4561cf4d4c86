/*
 * Settings bound from app.update.*. They give the manifest URL, how often to check, the staging
 * directory, the license key for downloads, and a nested auto-apply switch with its cron schedule.
 */
package dalmelia.cexport.global.update;

import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "app.update")
public class UpdateProperties {

    @Setter
    private boolean enabled = false;

    @Setter
    private String manifestUrl;

    /**
     * Defaults to 3600 seconds, one hour.
     */
    @Setter
    private long checkIntervalSeconds = 3600;

    /**
     * Relative, so the staging path depends on the working directory. UpdateDownloader makes it
     * absolute.
     */
    @Setter
    private String stagingDir = "./data/updates";

    @Setter
    private String licenseKey;

    /**
     * Final with no setter, so app.update.auto-apply.* values are bound into this one instance
     * through its getter.
     */
    private final AutoApply autoApply = new AutoApply();

    public static class AutoApply {
        @Setter
        private boolean enabled = false;

        @Setter
        private String cron = "0 0 0 * * *"; // 매일 00:00

        public boolean isEnabled() { return enabled; }
        public String getCron() { return cron; }
    }

    public boolean isEnabled() { return enabled; }
    public String getManifestUrl() { return manifestUrl; }
    public long getCheckIntervalSeconds() { return checkIntervalSeconds; }
    public String getStagingDir() { return stagingDir; }
    public String getLicenseKey() { return licenseKey; }
    public AutoApply getAutoApply() { return autoApply; }
}
