package stirling.software.proprietary.policy.google;

import org.springframework.stereotype.Service;

import stirling.software.proprietary.policy.remote.CloudDriveInputSource;

/**
 * A designated Google Drive folder as an automation input source. The listing, downloading and
 * deletion work lives in the provider-agnostic {@link CloudDriveInputSource}, so Google only
 * supplies its drive.
 */
@Service
public class GoogleDriveInputSource extends CloudDriveInputSource<GoogleDriveConfig, GoogleFile> {

    /**
     * The type string that selects this input source.
     */
    public static final String TYPE = "googledrive";

    /**
     * Listing, downloading and deletion are all inherited. Only the drive is supplied here.
     */
    public GoogleDriveInputSource(GoogleCloudDrive drive) {
        super(drive);
    }
}
