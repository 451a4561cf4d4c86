/*
 * Stand-in for the node's fork-only BackupServiceConfig, the backup_service section of the node's
 * settings. It lives here, not in stubs/, because it names this part's S3ServiceRequestPolicy.
 */
package org.apache.cassandra.config;

import com.datastax.bdp.db.backups.destinations.S3ServiceRequestPolicy;

public class BackupServiceConfig
{
    public boolean enabled = false;
    public String staging_directory;
    public int backups_max_retry_attempts = 5;
    public String s3_default_service_request_policy = S3ServiceRequestPolicy.DEFAULT.name();

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getStagingDirectory()
    {
        return staging_directory;
    }

    public int getBackupsMaxRetryAttempts()
    {
        return backups_max_retry_attempts;
    }

    public S3ServiceRequestPolicy getS3SpecificDefaultServiceRequestPolicy()
    {
        return S3ServiceRequestPolicy.fromCaseInsensitiveString(s3_default_service_request_policy);
    }
}
