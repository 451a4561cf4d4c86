/*
 * Adapts Google Drive to the shared cloud-drive connector contract, handing each operation to
 * GoogleDriveClient once GoogleConnectionResolver has turned the raw options into a
 * GoogleDriveConfig. Several calls begin by resolving the configured folder id, and that lookup
 * also serves as the access check. Content hashes are MD5 hex strings wrapped by GoogleFile.gate,
 * so they can be compared with the gate of a listed file.
 */
package stirling.software.proprietary.policy.google;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import stirling.software.proprietary.policy.remote.CloudDrive;
import stirling.software.proprietary.policy.remote.ContentHasher;

/** Google Drive on the shared connector contract. */
@Component
@RequiredArgsConstructor
public class GoogleCloudDrive implements CloudDrive<GoogleDriveConfig, GoogleFile> {

    private final GoogleConnectionResolver resolver;
    private final GoogleDriveClient drive;

    @Override
    public Set<String> types() {
        return Set.of("googledrive");
    }

    @Override
    public GoogleDriveConfig resolve(String type, Map<String, Object> options, String owner) {
        return resolver.resolve(options, owner);
    }

    @Override
    public void checkReadable(GoogleDriveConfig location) throws IOException {
        // The folder lookup is the whole readability check; any IOException it throws reaches the
        // caller, and a successful lookup counts as readable.
        drive.folderId(location);
    }

    @Override
    public void checkWritable(GoogleDriveConfig location) throws IOException {
        // The same folder lookup is used for writability, so no separate write-permission probe is
        // made here.
        drive.folderId(location);
    }

    @Override
    public List<GoogleFile> list(GoogleDriveConfig location) throws IOException {
        return drive.list(location);
    }

    @Override
    public Optional<GoogleFile> stat(GoogleDriveConfig location, GoogleFile file) throws IOException {
        return drive.stat(location, file);
    }

    @Override
    public InputStream open(GoogleDriveConfig location, GoogleFile file) throws IOException {
        return drive.open(location, file);
    }

    @Override
    public boolean remove(GoogleDriveConfig location, GoogleFile file) throws IOException {
        // Files are moved to trash rather than deleted outright, and the result is true whenever
        // trash returns without throwing.
        drive.trash(location, file);
        return true;
    }

    @Override
    public String outputIdentity(GoogleDriveConfig location, String name) throws IOException {
        // The identity is built from the resolved folder id plus the name, so the same name in the
        // same folder maps to the same output identity.
        return GoogleFile.identity(drive.folderId(location), name);
    }

    @Override
    public ContentHasher newHasher() {
        MessageDigest md5;
        try {
            // Each hasher gets its own digest instance. digest() also resets it, so a second gate
            // call would cover only the bytes fed in after the first.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException("MD5 unavailable", e);
        }
        return new ContentHasher() {
            @Override
            public void update(byte[] bytes, int offset, int length) {
                md5.update(bytes, offset, length);
            }

            @Override
            public String gate() {
                return GoogleFile.gate(HexFormat.of().formatHex(md5.digest()), null);
            }
        };
    }

    @Override
    public Optional<GoogleFile> upload(GoogleDriveConfig location, String name, Path content) throws IOException {
        // The folder id is resolved again here and passed explicitly, so the upload goes into the
        // configured folder.
        return drive.upload(location, drive.folderId(location), name, content);
    }

    @Override
    public String label() {
        return "Google Drive";
    }
}
