package stirling.software.proprietary.policy.output;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

import stirling.software.common.model.job.ResultFile;
import stirling.software.proprietary.policy.ledger.ProcessedLedger;
import stirling.software.proprietary.policy.model.OutputSpec;
import stirling.software.proprietary.policy.remote.CloudDrive;
import stirling.software.proprietary.policy.remote.CloudFile;
import stirling.software.proprietary.policy.remote.CloudLocation;
import stirling.software.proprietary.policy.remote.ContentHasher;

/**
 * Shared delivery pipeline for cloud-drive outputs, writing through a {@link CloudDrive} — the
 * provider does the resolving and writing, this does the naming, staging and result packaging.
 *
 * <p>Outputs never overwrite: when a name is taken, the output is written under a numbered name.
 *
 * <p>Every delivered file is recorded in the processed ledger, so the output does not trigger the
 * policy producing it.
 */
@Slf4j
public abstract class CloudDriveOutputSink<L extends CloudLocation, F extends CloudFile>
        implements PolicyOutputSink {

    /** Attempts to find a free name before giving up. */
    private static final int MAX_NAME_ATTEMPTS = 100;

    private final CloudDrive<L, F> drive;
    private final ProcessedLedger processedLedger;

    protected CloudDriveOutputSink(CloudDrive<L, F> drive, ProcessedLedger processedLedger) {
        this.drive = drive;
        this.processedLedger = processedLedger;
    }

    @Override
    public String type() {
        // The first type in the drive's set is its primary type. An empty set throws here.
        return drive.types().iterator().next();
    }

    @Override
    public boolean supports(OutputSpec spec) {
        return spec != null && drive.types().contains(spec.type());
    }

    @Override
    public void validate(OutputSpec spec) {
        try {
            // Resolving with a null owner only validates the options. A failed write check becomes
            // an IllegalArgumentException, so callers see a bad spec rather than an I/O failure.
            drive.checkWritable(drive.resolve(spec.type(), spec.options(), null));
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public List<ResultFile> deliver(
            OutputDelivery delivery, List<Resource> outputs, OutputSpec spec) throws IOException {
        // The location is resolved once per delivery with the pipeline owner, and every output
        // goes to it.
        L location = drive.resolve(spec.type(), spec.options(), delivery.pipelineOwner());
        List<ResultFile> results = new ArrayList<>();
        for (int i = 0; i < outputs.size(); i++) {
            Resource resource = outputs.get(i);
            String name = OutputNames.safeName(resource.getFilename(), i);
            // One staging file per output, reused across the naming attempts.
            Path staged = Files.createTempFile("cloud-output-", ".tmp");
            try {
                // Staging comes first so the gate is the hash of exactly the bytes every naming
                // attempt uploads.
                String gate = stage(resource, staged);
                F uploaded = upload(delivery, location, name, staged, gate);
                results.add(
                        ResultFile.builder()
                                .fileId(UUID.randomUUID().toString())
                                .fileName(uploaded.identity())
                                .contentType(
                                        MediaTypeFactory.getMediaType(uploaded.name())
                                                .orElse(MediaType.APPLICATION_OCTET_STREAM)
                                                .toString())
                                .fileSize(uploaded.size())
                                .build());
            } finally {
                try {
                    // The staging file is removed even when staging or upload throws. A failed
                    // removal is only logged, so it cannot hide the upload's own exception.
                    Files.deleteIfExists(staged);
                } catch (IOException e) {
                    log.warn("Could not remove staging file {}: {}", staged, e.getMessage());
                }
            }
        }
        return results;
    }

    /**
     * Upload under a name that will not overwrite anything, trying numbered names when the first
     * choice is taken.
     */
    private F upload(
            OutputDelivery delivery, L location, String name, Path staged, String gate)
            throws IOException {
        // Attempt 0 uses the name as given; attempts 1 to 99 use numbered(name, 1) to
        // numbered(name, 99).
        for (int attempt = 0; attempt < MAX_NAME_ATTEMPTS; attempt++) {
            String candidate = attempt == 0 ? name : OutputNames.numbered(name, attempt);
            // Record the output in the ledger before the upload, so the uploaded file is never
            // seen as a new input.
            String identity = drive.outputIdentity(location, candidate);
            // Without a policy id, no ledger entries are written or removed at any step.
            if (delivery.policyId() != null) {
                processedLedger.recordOutput(delivery.policyId(), identity, gate, null);
            }
            Optional<F> uploaded;
            try {
                uploaded = drive.upload(location, candidate, staged);
            } catch (IOException | RuntimeException e) {
                // A failed upload must not keep its ledger entry.
                forget(delivery, identity, gate);
                // The ledger entry is dropped before rethrowing, so a failed upload leaves nothing
                // recorded.
                throw e;
            }
            if (uploaded.isPresent()) {
                F file = uploaded.get();
                // When the provider hashed the file itself, also record the version input
                // discovery will see.
                if (delivery.policyId() != null
                        && file.hasContentHash()
                        && !file.version().equals(gate)) {
                    processedLedger.recordOutput(delivery.policyId(), identity, file.version(), null);
                }
                return file;
            }
            // The name was taken. Its entry is dropped so the ledger only holds the name actually
            // written.
            forget(delivery, identity, gate);
            log.debug("{} already exists; trying the next name", identity);
        }
        // At this point every candidate entry has been forgotten again.
        throw new IOException(
                "Could not find a free name for " + name + " after " + MAX_NAME_ATTEMPTS + " tries");
    }

    /** Drop the ledger entry recorded for an output that was not uploaded. */
    private void forget(OutputDelivery delivery, String identity, String gate) {
        if (delivery.policyId() != null) {
            processedLedger.forgetOutput(delivery.policyId(), identity, gate);
        }
    }

    /**
     * Copy the output to the staging file, hashing it on the way. Returns the hash, which keys the
     * ledger.
     */
    private String stage(Resource resource, Path staged) throws IOException {
        ContentHasher hasher = drive.newHasher();
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = resource.getInputStream();
                OutputStream out = Files.newOutputStream(staged)) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                hasher.update(buffer, 0, read);
                out.write(buffer, 0, read);
            }
        }
        // Called after both streams close, so the hash covers every byte written to the staging
        // file.
        return hasher.gate();
    }
}
