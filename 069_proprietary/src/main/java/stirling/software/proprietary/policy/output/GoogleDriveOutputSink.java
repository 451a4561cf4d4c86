package stirling.software.proprietary.policy.output;

import org.springframework.stereotype.Service;

import stirling.software.proprietary.policy.google.GoogleCloudDrive;
import stirling.software.proprietary.policy.google.GoogleDriveConfig;
import stirling.software.proprietary.policy.google.GoogleFile;
import stirling.software.proprietary.policy.ledger.ProcessedLedger;

/**
 * The Google Drive output. Only the wiring lives here — the pipeline is {@link
 * CloudDriveOutputSink}.
 */
@Service
public class GoogleDriveOutputSink extends CloudDriveOutputSink<GoogleDriveConfig, GoogleFile> {

    /**
     * This only hands the Google drive and the ledger to the shared pipeline. The types served
     * come from the drive.
     */
    public GoogleDriveOutputSink(GoogleCloudDrive drive, ProcessedLedger processedLedger) {
        super(drive, processedLedger);
    }
}
