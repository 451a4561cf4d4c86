/*
 * Spring service exposing OneDrive and SharePoint folders as an input source; the shared
 * cloud-drive base class does the reading through the given drive.
 */
package stirling.software.proprietary.policy.microsoft;

import org.springframework.stereotype.Service;

import stirling.software.proprietary.policy.remote.CloudDriveInputSource;

/** OneDrive/SharePoint input source. */
@Service
public class MicrosoftDriveInputSource
        extends CloudDriveInputSource<MicrosoftDriveConfig, DriveFile> {

    public MicrosoftDriveInputSource(MicrosoftCloudDrive microsoftDrive) {
        super(microsoftDrive);
    }
}
