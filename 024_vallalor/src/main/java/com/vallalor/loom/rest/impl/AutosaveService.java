/*
 * Stores, lists and removes desktop autosave drafts on disk under the repository's recovered-flows
 * location. Each window's session identifier names one folder, and each document identifier names
 * a pair of files in that folder: the packaged flow and its metadata as JSON. saveDraft writes the
 * flow before the metadata, and the listing starts from metadata files and also requires the flow
 * file beside each one. Every identifier passes through safeName before it becomes part of a path.
 */
package com.vallalor.loom.rest.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.MaestroRepository;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.rest.api.SaveDocParams;
import com.vallalor.loom.rest.api.autosave.AutosaveDraftIdentifier;
import com.vallalor.loom.rest.api.autosave.AutosaveDraftMetadata;
import com.vallalor.loom.rest.api.autosave.AutosaveDraftRecord;
import com.vallalor.loom.rest.api.autosave.AutosaveGetDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveRemoveDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveRemoveDraftResponse;
import com.vallalor.loom.rest.api.autosave.AutosaveSaveDraftRequestBody;
import com.vallalor.loom.rest.api.autosave.AutosaveSaveDraftResponse;
import com.vallalor.loom.rest.services.IAutosaveService;
import com.vallalor.loom.rest.spring.DesktopCondition;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

/**
 * Desktop file recovery: each open window (session identifier) autosaves its flows into a folder of
 * the repository's recovered-flows location, one packaged flow file and one metadata file per
 * document. Drafts of windows no longer open are offered for recovery; a window that closes
 * normally removes its folder.
 */
@Service
@Conditional(DesktopCondition.class)
public class AutosaveService implements IAutosaveService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AutosaveService.class);
    /**
     * getAvailableDrafts finds a flow file by swapping the metadata extension of a metadata file's
     * name for this one.
     */
    private static final String DRAFT_EXTENSION = ".tflx";
    private static final String METADATA_EXTENSION = ".json";

    /**
     * This one mapper writes metadata in saveDraft and reads it back in getAvailableDrafts.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    private static Path root() {
        return Paths.get(MaestroRepository.getRecoveredFlowsLocation());
    }

    @Override
    public AutosaveSaveDraftResponse saveDraft(@Nonnull AutosaveSaveDraftRequestBody request, FlowEditSession session)
            throws LoomException {
        SaveDocParams doc = request.saveDocParams;
        AutosaveDraftMetadata metadata = request.autosaveDraftMetadata;
        // A missing document or identity gives a false response instead of an exception.
        if (doc == null || doc.getMaestroDocument() == null || metadata == null || metadata.draftIdentifier == null) {
            return new AutosaveSaveDraftResponse(false);
        }
        AutosaveDraftIdentifier id = metadata.draftIdentifier;
        // safeName throws IllegalArgumentException for a bad identifier before any folder is
        // created, and that exception is not caught below.
        Path folder = root().resolve(safeName(id.sessionIdentifier));
        Path draft = folder.resolve(safeName(id.docIdentifier) + DRAFT_EXTENSION);
        try {
            Files.createDirectories(folder);
            MaestroDocumentHandler.save(draft.toString(), doc.getMaestroDocument(), doc.getSourceFilePath(), null,
                    doc.getSvgThumbnail());
            objectMapper.writeValue(folder.resolve(safeName(id.docIdentifier) + METADATA_EXTENSION).toFile(), metadata);
        } catch (IOException e) {
            // Only IOException is reduced to a false response; other exceptions pass to the
            // caller.
            LOGGER.warn("Could not autosave {}", draft, e);
            return new AutosaveSaveDraftResponse(false);
        }
        return new AutosaveSaveDraftResponse(true);
    }

    /** Removes every draft of the window; false when it had none. */
    @Override
    public AutosaveRemoveDraftResponse removeDraft(@Nonnull AutosaveRemoveDraftRequestBody request) {
        Path folder = root().resolve(safeName(request.sessionIdentifier));
        // A window that never saved has no folder, so the response is false.
        if (!Files.isDirectory(folder)) {
            return new AutosaveRemoveDraftResponse(false);
        }
        try (Stream<Path> paths = Files.walk(folder)) {
            // Reverse path order puts each file before its folder, so every folder is already
            // empty when it is deleted. Failed deletes are ignored here and show up in the final
            // check.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The response is true only when the folder is gone, which also means everything in it was
        // deleted.
        return new AutosaveRemoveDraftResponse(!Files.exists(folder));
    }

    /** The drafts of every window that is not open now. */
    @Override
    public List<AutosaveDraftRecord> getAvailableDrafts(@Nonnull AutosaveGetDraftRequestBody request) {
        List<AutosaveDraftRecord> drafts = new ArrayList<>();
        Path root = root();
        if (!Files.isDirectory(root)) {
            return drafts;
        }
        // Depth 2 reaches the files inside each window folder and goes no deeper. Sorting orders
        // the result by path: window folder, then document name.
        try (Stream<Path> metadataFiles = Files.walk(root, 2)) {
            metadataFiles.filter(p -> p.getFileName().toString().endsWith(METADATA_EXTENSION)).sorted().forEach(file -> {
                try {
                    AutosaveDraftMetadata metadata = objectMapper.readValue(file.toFile(), AutosaveDraftMetadata.class);
                    AutosaveDraftIdentifier id = metadata.draftIdentifier;
                    // Drafts of windows listed as open are skipped. With a null list, every draft
                    // that has an identifier is offered.
                    if (id == null || (request.openPrepWindowUuids != null
                            && request.openPrepWindowUuids.contains(id.sessionIdentifier))) {
                        return;
                    }
                    String name = file.getFileName().toString();
                    // For example, the metadata file doc1.json maps to doc1.tflx in the same
                    // folder.
                    Path draft = file.resolveSibling(name.substring(0, name.length() - METADATA_EXTENSION.length()) + DRAFT_EXTENSION);
                    if (Files.isRegularFile(draft)) {
                        drafts.add(new AutosaveDraftRecord(id, draft.toString(), metadata.originalFileLocation,
                                metadata.lastModifiedISO));
                    }
                } catch (IOException e) {
                    // One unreadable metadata file is logged and skipped, so the other drafts are
                    // still listed.
                    LOGGER.warn("Skipping unreadable autosave metadata {}", file, e);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drafts;
    }

    /** An identifier used as a file name: no path separators or parent steps. */
    private static String safeName(String identifier) {
        // The pattern rules out path separators, and the leading-dot rule rules out "." and "..".
        // This keeps the name a direct child of its folder: "abc-1.2" passes, while "../x" and
        // ".hidden" throw.
        if (identifier == null || identifier.isEmpty() || !identifier.matches("[A-Za-z0-9._-]+") || identifier.startsWith(".")) {
            throw new IllegalArgumentException("invalid draft identifier: " + identifier);
        }
        return identifier;
    }
}
