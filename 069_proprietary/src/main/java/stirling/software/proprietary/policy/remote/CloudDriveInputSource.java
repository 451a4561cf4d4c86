package stirling.software.proprietary.policy.remote;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.Resource;

import stirling.software.proprietary.policy.input.InputSource;
import stirling.software.proprietary.policy.input.ResolveContext;
import stirling.software.proprietary.policy.input.ResolvedInput;
import stirling.software.proprietary.policy.model.InputSpec;
import stirling.software.proprietary.policy.model.PolicyInputs;
import stirling.software.proprietary.policy.source.Source;

/**
 * Shared discovery and fetch pipeline for cloud-drive inputs, driving a {@link CloudDrive} — the
 * provider does the listing and reading, this does the ledger claims and the mode handling.
 *
 * <p><b>Track</b> (the default) leaves files where they are and the ledger remembers them.
 *
 * <p><b>Consume</b> deletes a file after it has been successfully processed, but only when it is
 * still the version that was read and every claim on it has settled done.
 *
 * <p><b>Snapshot</b> hands every listed file over without ledger claims.
 */
@Slf4j
public abstract class CloudDriveInputSource<L extends CloudLocation, F extends CloudFile> implements InputSource {

    private final CloudDrive<L, F> drive;

    protected CloudDriveInputSource(CloudDrive<L, F> drive) {
        this.drive = drive;
    }

    @Override
    public String type() {
        // The first type in the drive's set is the primary one. An empty set throws here.
        return drive.types().iterator().next();
    }

    @Override
    public boolean supports(InputSpec spec) {
        return spec != null && drive.types().contains(spec.type());
    }

    @Override
    public void validate(InputSpec spec) {
        // A null owner means validation only. resolve may throw IllegalArgumentException itself,
        // and a failed read check is converted to match.
        L location = drive.resolve(spec.type(), spec.options(), null);
        try {
            drive.checkReadable(location);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public List<ResolvedInput> resolve(Source source, ResolveContext ctx, String policyOwner)
            throws IOException {
        return resolve(source.toInputSpec(), ctx, policyOwner);
    }

    @Override
    public List<ResolvedInput> resolve(InputSpec spec, ResolveContext ctx) throws IOException {
        // With no source, no owner is passed to the drive.
        return resolve(spec, ctx, null);
    }

    private List<ResolvedInput> resolve(InputSpec spec, ResolveContext ctx, String owner)
            throws IOException {
        L location = drive.resolve(spec.type(), spec.options(), owner);
        List<F> files = drive.list(location);
        // A listing at the cap may have been cut short.
        if (files.size() >= CloudDrive.MAX_FILES) {
            log.warn(
                    "{} listing of {} hit the {}-file cap; the rest are picked up later",
                    drive.label(),
                    location.location(),
                    CloudDrive.MAX_FILES);
        }

        // Snapshot returns before reporting and claiming, so its files are never reported present,
        // never claimed and never removed.
        if (location.snapshot()) {
            // Snapshot mode: each file is handed over as is, without ledger claims.
            return files.stream()
                    .map(f -> ResolvedInput.of(PolicyInputs.of(List.of(resource(location, f)))))
                    .toList();
        }

        // Every listed file is reported as present, including ones already processed.
        ctx.reportPresent(files.stream().map(CloudFile::identity).toList());

        // Anything but consume mode keeps the files.
        boolean track = !"consume".equals(String.valueOf(spec.options().get("mode")).trim());
        List<ResolvedInput> work = new ArrayList<>();
        for (F f : files) {
            // The version seen at listing time is the claim gate. Consume later compares the
            // current version against it.
            String gate = f.version();
            // A refused claim skips the file this round, though it was still reported present
            // above.
            if (!ctx.claim(f.identity(), gate, null)) {
                continue;
            }
            // The callback captures the listing-time gate and the mode, so settlement uses the
            // gate that was claimed.
            work.add(
                    ResolvedInput.forFile(
                            PolicyInputs.of(List.of(resource(location, f))),
                            f.identity(),
                            success -> complete(ctx, location, f, gate, success, track)));
        }
        return work;
    }

    /**
     * Bookkeeping once the pipeline is done with a file, and the removal when consume mode was
     * requested.
     */
    private void complete(
            ResolveContext ctx,
            L location,
            F file,
            String claimGate,
            boolean success,
            boolean track) {
        // The claim settles in every mode and outcome, before any removal check. allSettledDone
        // below must see this settlement.
        ctx.settle(file.identity(), claimGate, null, success);
        if (!success || track) {
            return;
        }
        try {
            // The file is re-read because it may have changed since listing. Removal uses this
            // current state, not the listed one.
            Optional<F> current = drive.stat(location, file);
            // Keep the file when it is gone, has changed, or not every claim on it settled done.
            if (current.isEmpty()
                    || !current.get().version().equals(claimGate)
                    || !ctx.allSettledDone(file.identity())) {
                return;
            }
            if (!drive.remove(location, current.get())) {
                log.debug("{} changed before it could be consumed; keeping it", file.identity());
            }
        } catch (IOException e) {
            // A failed removal is only logged. The file stays, and its claim is already settled.
            log.warn("Could not remove consumed file {}: {}", file.identity(), e.getMessage());
        }
    }

    private Resource resource(L location, F file) {
        return new CloudFileResource<>(drive, location, file);
    }

    /** A provider file as a Spring {@link Resource} for the policy pipeline. */
    private static final class CloudFileResource<L extends CloudLocation, F extends CloudFile>
            extends AbstractResource {

        private final CloudDrive<L, F> drive;
        private final L location;
        private final F file;

        CloudFileResource(CloudDrive<L, F> drive, L location, F file) {
            this.drive = drive;
            this.location = location;
            this.file = file;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Each call opens a new download, which the caller closes.
            return drive.open(location, file);
        }

        @Override
        public boolean exists() {
            // The file came from a listing, so it is reported as existing. A file gone since then
            // fails only in getInputStream.
            return true;
        }

        /** The length is known from the listing, without downloading the content. */
        @Override
        public long contentLength() {
            return file.size();
        }

        @Override
        public String getFilename() {
            return file.name();
        }

        @Override
        public String getDescription() {
            return drive.label() + " file " + file.identity();
        }
    }
}
