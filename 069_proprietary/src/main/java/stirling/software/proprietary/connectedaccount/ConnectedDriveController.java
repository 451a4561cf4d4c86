/*
 * Accepts an editor upload and writes it back to a Microsoft drive account the caller owns. A save
 * runs in a fixed order: reject anonymous callers, refuse when editor saves are turned off in the
 * application properties, resolve the account through findOwned limited to the Microsoft provider,
 * then validate the identifiers into a replace or a create target. Only after that is the upload
 * staged in a temp file and handed to ConnectedDriveWriter. Writer and credential failures are
 * mapped to HTTP statuses, and the temp file is deleted on every exit once it has been created.
 */
package stirling.software.proprietary.connectedaccount;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

import stirling.software.common.model.ApplicationProperties;
import stirling.software.proprietary.policy.microsoft.ConnectedDriveWriter;
import stirling.software.proprietary.security.model.User;

/**
 * The editor's save-back endpoint for files on a connected Microsoft drive.
 *
 * <p>The browser identifies the file (drive, item, eTag, where to put a new one); the server
 * resolves the account and its credential.
 */
@RestController
@RequestMapping("/api/v1/connected-accounts")
@Tag(
        name = "Connected accounts",
        description = "Users' own OneDrive, SharePoint and Google Drive")
@RequiredArgsConstructor
@Slf4j
public class ConnectedDriveController {

    /**
     * Used only for the ownership lookup; the writer receives just the account id and never the
     * account object.
     */
    private final ConnectedAccountService service;
    private final ConnectedDriveWriter writer;
    private final ApplicationProperties applicationProperties;

    /**
     * Answers 200 with whatever writer.save returns; a conflict or a needed reconnect gives 409, a
     * missing item 410, any other I/O failure 502.
     */
    @PostMapping(value = "/{id}/drive/save", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<?> save(
            @PathVariable long id,
            @RequestParam("fileInput") MultipartFile file,
            @RequestParam("driveId") String driveId,
            @RequestParam(value = "itemId", required = false) String itemId,
            @RequestParam(value = "eTag", required = false) String eTag,
            @RequestParam(value = "parentId", required = false) String parentId,
            @RequestParam(value = "name", required = false) String name,
            @AuthenticationPrincipal User user) {
        // Checked before the feature flag, so an anonymous caller gets 401 rather than 403.
        if (user == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }
        if (!editorSavesAllowed(applicationProperties)) {
            // Refuse the save whenever the feature is turned off.
            throw new ResponseStatusException(
                    HttpStatus.FORBIDDEN, "Saving to OneDrive from the editor is turned off");
        }

        // An id owned by someone else and a non-Microsoft account both get the same 404 as an id
        // that does not exist.
        ConnectedAccount account =
                service.findOwned(user, id)
                        .filter(owned -> owned.cloudProvider() == CloudProvider.MICROSOFT)
                        .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND));

        // Built after the ownership check, so an unknown account answers 404 even when the
        // identifiers are also malformed.
        ConnectedDriveWriter.Target target =
                target(driveId, itemId, eTag, parentId, name);

        // Stays null if createTempFile fails; that IOException becomes a 502 and the finally block
        // has nothing to delete.
        Path content = null;
        try {
            content = Files.createTempFile("stirling-drive-save-", ".bin");
            // The whole upload is on disk before the writer runs.
            file.transferTo(content);
            return ResponseEntity.ok(
                    writer.save(account.getId(), target, content));
        } catch (ConnectedDriveWriter.ConflictException e) {
            // Body carries a machine-readable code next to the writer's message, so the client can
            // tell a conflict from a missing item.
            return ResponseEntity.status(HttpStatus.CONFLICT)
                    .body(Map.of("code", "conflict", "message", e.getMessage()));
        } catch (ConnectedDriveWriter.MissingException e) {
            return ResponseEntity.status(HttpStatus.GONE)
                    .body(Map.of("code", "missing", "message", e.getMessage()));
        } catch (AccountReconnectRequiredException e) {
            // 409: recoverable by the person, but they have to reconnect before retrying
            throw new ResponseStatusException(HttpStatus.CONFLICT, e.getMessage());
        } catch (IOException e) {
            // The same message is also returned to the client as the reason for the 502.
            log.warn("Saving to the connected drive failed: {}", e.getMessage());
            throw new ResponseStatusException(HttpStatus.BAD_GATEWAY, e.getMessage());
        } finally {
            if (content != null) {
                try {
                    // A failed cleanup is only logged, so it never replaces the response already
                    // chosen.
                    Files.deleteIfExists(content);
                } catch (IOException e) {
                    log.debug("Could not delete {}: {}", content, e.getMessage());
                }
            }
        }
    }

    /** Validates the request and builds the write target: a replace or a create. */
    static ConnectedDriveWriter.Target target(
            String driveId, String itemId, String eTag, String parentId, String name) {
        // A non-blank itemId with an eTag gives a Replace; otherwise parentId and name give a
        // Create. Example: itemId blank, parentId "p", name " a.pdf " yields a Create named
        // "a.pdf".
        if (isBlank(driveId)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "driveId is required");
        }
        // Reject malformed IDs before they reach the writer.
        if (!ConnectedDriveWriter.isValidId(driveId)
                || !(isBlank(itemId) || ConnectedDriveWriter.isValidId(itemId))
                || !(isBlank(parentId) || ConnectedDriveWriter.isValidId(parentId))) {
            // Optional IDs are only checked when present, so a blank itemId or parentId passes
            // this step.
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "invalid drive or item ID");
        }

        // When itemId is given, parentId and name are ignored.
        if (!isBlank(itemId)) {
            // Answers 428 rather than 400, since the request lacks a precondition instead of being
            // malformed.
            if (isBlank(eTag)) {
                // A replace must name the version it is replacing.
                throw new ResponseStatusException(
                        HttpStatus.PRECONDITION_REQUIRED, "eTag is required to replace a file");
            }
            return new ConnectedDriveWriter.Replace(driveId, itemId, eTag);
        }
        if (isBlank(parentId) || isBlank(name)) {
            throw new ResponseStatusException(
                    HttpStatus.BAD_REQUEST, "itemId, or parentId and name, are required");
        }
        // Trimmed before validation, so surrounding whitespace never becomes part of the saved
        // name.
        String trimmed = name.trim();
        if (!ConnectedDriveWriter.isValidName(trimmed)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "invalid file name");
        }
        return new ConnectedDriveWriter.Create(driveId, parentId, trimmed, true);
    }

    /** Whether write-back from the editor is allowed. */
    static boolean editorSavesAllowed(ApplicationProperties properties) {
        // Read on every request, so the flag is checked each time rather than once at startup.
        return properties.getPremium().getProFeatures().getMicrosoft().isAllowEditorSaves();
    }

    /**
     * Whitespace-only values count as missing.
     */
    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
