/*
 * Delivers policy outputs to a Microsoft file store by handing the Microsoft drive and ledger to
 * the shared cloud-drive pipeline, which names, stages, uploads and records each output.
 */
package stirling.software.proprietary.policy.output;

import org.springframework.stereotype.Service;

import stirling.software.proprietary.policy.ledger.ProcessedLedger;
import stirling.software.proprietary.policy.microsoft.DriveFile;
import stirling.software.proprietary.policy.microsoft.MicrosoftCloudDrive;
import stirling.software.proprietary.policy.microsoft.MicrosoftDriveConfig;

/** The Microsoft output counterpart of {@link GoogleDriveOutputSink}. */
@Service
public class MicrosoftDriveOutputSink
        extends CloudDriveOutputSink<MicrosoftDriveConfig, DriveFile> {

    /**
     * The injected drive's types decide which output specs this sink accepts, and the first of
     * them becomes the sink's type.
     */
    public MicrosoftDriveOutputSink(
            MicrosoftCloudDrive drive, ProcessedLedger processedLedger) {
        super(drive, processedLedger);
    }
}
