/*
 * Keeps drafts in this process: each draft lives in a concurrent map, and its embedded files live
 * in a temp subdirectory for that draft. A draft is made either from a bare document or from a
 * saved flow. For a saved flow, the flow luid becomes the draft key, so later lookups for that
 * flow reach the same entry. Rename and update build a new Draft inside computeIfPresent, and
 * update issues a fresh random draft version that the next update or publish must present.
 * Publishing first saves the document through update, then sends a path-rewritten copy to the
 * server.
 */
package com.vallalor.loom.floweditor.mock;

import com.google.common.base.Preconditions;
import com.vallalor.domain.content.v1.ProjectOuterClass;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.floweditor.exceptions.UnableToLoadFlowException;
import com.vallalor.loom.floweditor.services.drafts.Draft;
import com.vallalor.loom.floweditor.services.drafts.DraftEncryptionKeyRetrieverFactory;
import com.vallalor.loom.floweditor.services.drafts.DraftMetadata;
import com.vallalor.loom.floweditor.services.drafts.DraftRelativePathResolverFactory;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.floweditor.services.drafts.GetDownloadUrlResult;
import com.vallalor.loom.floweditor.services.drafts.PublishConfiguration;
import com.vallalor.loom.floweditor.services.drafts.PublishedFlowResult;
import com.vallalor.loom.floweditor.services.exceptions.DraftVersionMismatchException;
import com.vallalor.loom.floweditor.services.exceptions.NotFoundException;
import com.vallalor.loom.floweditor.services.exceptions.ServiceOperationException;
import com.vallalor.loom.floweditor.services.exceptions.UnrecoverableServiceException;
import com.vallalor.loom.floweditor.services.flows.IFlowLoaderService;
import com.vallalor.loom.floweditor.services.flows.LoadFlowResponse;
import com.vallalor.loom.floweditor.services.projects.ProjectMetadata;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.lang.files.DocumentRelativePathRewriter;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.rest.services.IProjectService;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.maestro.vizportal.webClientApi.util.PublishFlowWebInfo;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.minerva.utils.Keychain;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Mock implementation that keeps drafts in memory and embedded files in a local temp directory.
 */
public class LocalDraftsService implements DraftsService {

  /**
   * Keyed by draft luid. Drafts made from a flow use the flow luid as that key, while
   * createNewDraft uses a random UUID.
   */
  private final ConcurrentHashMap<String, Draft> drafts = new ConcurrentHashMap<>();
  private final PrepAppContext appContext;
  private final IFlowLoaderService flowLoaderService;
  private final IProjectService projectService;
  private final FlowServiceClient flowServiceClient;
  private final VizportalAdaptorFactory vizportalAdaptorFactory;

  public LocalDraftsService(
      PrepAppContext appContext,
      IFlowLoaderService flowLoaderService,
      IProjectService projectService,
      FlowServiceClient flowServiceClient,
      VizportalAdaptorFactory vizportalAdaptorFactory) {
    this.appContext = appContext;
    this.flowLoaderService = flowLoaderService;
    this.projectService = projectService;
    this.flowServiceClient = flowServiceClient;
    this.vizportalAdaptorFactory = vizportalAdaptorFactory;
  }

  @Override
  public Draft createNewDraft(
      String projectLuid,
      MaestroDocument doc) {
    // A blank project luid is reported as a missing project (NotFoundException), not as a bad
    // argument. A null doc then fails the Guava check with IllegalArgumentException.
    if (StringUtils.isBlank(projectLuid)) {
      throw new NotFoundException("ProjectNotFoundError", projectLuid);
    }

    Preconditions.checkArgument(doc != null);

    String draftLuid = UUID.randomUUID().toString();

    // Draft luid and draft version are separate random UUIDs, the virtual flag is false and all
    // three timestamps are now. The project gets id 1 and name Default around the given luid. The
    // four flow fields stay null because no flow backs this draft.
    DraftMetadata metadata = new DraftMetadata(
        draftLuid,
        UUID.randomUUID().toString(),
        false,
        ZonedDateTime.now(),
        ZonedDateTime.now(),
        ZonedDateTime.now(),
        new ProjectMetadata(1, projectLuid, "Default"),
        null,
        null,
        null,
        null);
    Draft draft = new Draft(metadata, doc);

    drafts.put(draftLuid, draft);
    return draft;
  }

  @Override
  public Draft getOrCreateDraftFromFlow(String flowLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(flowLuid));

    Actor actor = appContext.getAuthenticationInfo().getActor();
    // Using the flow luid as the draft key is what lets findDraftMetadataForFlow find a flow's
    // draft with a direct map lookup.
    String draftLuid = flowLuid;
    // computeIfAbsent loads the flow only when no draft exists for this key, and concurrent
    // callers for the same key wait rather than load twice. If loading throws, the exception
    // propagates and nothing is stored, so a later call tries again.
    return drafts.computeIfAbsent(draftLuid, (key) -> {
      try {
        LoadFlowResponse flow = flowLoaderService.getFlow(actor, flowLuid);

        // The draft's project metadata combines the flow's project id with the luid and name
        // returned by this lookup.
        ProjectOuterClass.Project project = projectService.getProject(actor, flow.getProjectMetadata().getId());

        // Flow revision and flow id are both the string 1, whatever flow was loaded.
        DraftMetadata metadata = new DraftMetadata(
            key,
            UUID.randomUUID().toString(),
            false,
            ZonedDateTime.now(),
            ZonedDateTime.now(),
            ZonedDateTime.now(),
            new ProjectMetadata(flow.getProjectMetadata().getId(), project.getLuid(), project.getName()),
            flow.getLuid(),
            flow.getName(),
            "1",
            "1");

        return new Draft(metadata, flow.getMaestroDocument());
      } catch (UnableToLoadFlowException | FileNotFoundException ex) {
        throw new NotFoundException("FlowNotFoundError", flowLuid);
      } catch (Exception e) {
        throw new UnrecoverableServiceException(e);
      }
    });
  }

  @Override
  public Draft getDraft(String draftLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));

    Draft draft = drafts.get(draftLuid);

    if (draft == null) {
      throw new NotFoundException("DraftNotFoundError", draftLuid);
    }

    return draft;
  }

  @Override
  public Optional<DraftMetadata> findDraftMetadata(String draftLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));

    Draft draft = drafts.get(draftLuid);

    if (draft == null) {
      return Optional.empty();
    }

    return Optional.of(draft.getMetadata());
  }

  @Override
  public Optional<DraftMetadata> findDraftMetadataForFlow(String flowLuid) {
    // This works because flow-based drafts are stored under the flow luid. A blank luid fails the
    // argument check in findDraftMetadata.
    return findDraftMetadata(flowLuid);
  }

  @Override
  public DraftMetadata rename(String draftLuid, String newName) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));

    // A blank name is rejected before the map is touched, so the stored draft stays as it was.
    if (StringUtils.isBlank(newName)){
      throw new ServiceOperationException("DraftRenameError", draftLuid, newName);
    }

    // Rename keeps the draft version, so a client's pending update with its current version still
    // succeeds. Only the flow name and the fourth timestamp (set to now) change, and the document
    // object is reused.
    Draft updatedDraft = drafts.computeIfPresent(draftLuid, (id, d) -> {
      DraftMetadata metadata = new DraftMetadata(
          id,
          d.getMetadata().getDraftVersion(),
          d.getMetadata().isVirtual(),
          ZonedDateTime.now(),
          d.getMetadata().getCreatedAt(),
          d.getMetadata().getPublishedAt(),
          d.getMetadata().getProjectMetadata(),
          d.getMetadata().getFlowLuid(),
          newName,
          d.getMetadata().getFlowRevision(),
          d.getMetadata().getFlowId());

      return new Draft(metadata, d.getDoc());
    });

    // computeIfPresent returns null when there is no entry for the luid, and that null becomes
    // NotFoundException. update handles the same case the same way.
    if (updatedDraft == null) {
      throw new NotFoundException("DraftNotFoundError", draftLuid);
    }

    return updatedDraft.getMetadata();
  }

  @Override
  public DraftMetadata update(
      String draftLuid,
      String draftVersion,
      MaestroDocument doc,
      boolean isAutosave) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));
    Preconditions.checkArgument(doc != null);

    // The version check and the replacement both run inside computeIfPresent, so they happen
    // atomically for this key. If the check throws, the stored draft is left unchanged. Example:
    // with version A stored, a caller passing A stores new version B and gets B back, and a second
    // caller still holding A then fails. A null draftVersion never matches.
    Draft updatedDraft = drafts.computeIfPresent(draftLuid, (id, d) -> {
      if (!d.getMetadata().getDraftVersion().equals(draftVersion)) {
        throw new DraftVersionMismatchException(id, draftVersion);
      }

      DraftMetadata metadata = new DraftMetadata(
          id,
          UUID.randomUUID().toString(),
          d.getMetadata().isVirtual(),
          ZonedDateTime.now(),
          d.getMetadata().getCreatedAt(),
          d.getMetadata().getPublishedAt(),
          d.getMetadata().getProjectMetadata(),
          d.getMetadata().getFlowLuid(),
          d.getMetadata().getFlowName(),
          d.getMetadata().getFlowRevision(),
          d.getMetadata().getFlowId());

      return new Draft(metadata, doc);
    });

    if (updatedDraft == null) {
      throw new NotFoundException("DraftNotFoundError", draftLuid);
    }

    return updatedDraft.getMetadata();
  }

  @Override
  public GetDownloadUrlResult getDownloadUrl(String draftLuid) {
    return new GetDownloadUrlResult("");
  }

  @Override
  public String getEncryptionKey(String draftLuid) {
    return "";
  }

  @Override
  public String getPackagedFilesDataId(String draftLuid) {
    return "";
  }

  @Override
  public DraftMetadata addEmbeddedFile(String draftLuid, String localFilePath, String remoteRelativePath) {
    // The target path is resolved inside the draft's temp subdirectory, the same one
    // getEmbeddedFilesLocation returns. Any failure, such as a path outside that directory or a
    // missing source file, is wrapped in UnrecoverableServiceException.
    try {
      Path root = TempFileProvider.getInstance().getSubDir(draftLuid);
      File dest = resolveEmbeddedFile(root, remoteRelativePath);
      FileUtils.copyFile(new File(localFilePath), dest);
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }

    // The metadata is read after the copy and is not changed by it. getDraft throws
    // NotFoundException for an unknown luid.
    return getDraft(draftLuid).getMetadata();
  }

  @Override
  public DraftMetadata removeEmbeddedFile(String draftLuid, String remoteRelativePath) {
    try {
      Path root = TempFileProvider.getInstance().getSubDir(draftLuid);
      File file = resolveEmbeddedFile(root, remoteRelativePath);
      // deleteQuietly does not fail on a file that is absent or cannot be deleted. A path that
      // escapes the directory still fails, through resolveEmbeddedFile.
      FileUtils.deleteQuietly(file);
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }

    return getDraft(draftLuid).getMetadata();
  }

  /**
   * Joins the relative path onto the absolute, normalized root and normalizes again, so that ..
   * segments collapse before the containment check. Example: with root /tmp/d1, a/../b.csv gives
   * /tmp/d1/b.csv and passes, while ../other/x.csv gives /tmp/other/x.csv and is rejected.
   * startsWith compares whole name elements, so /tmp/d10 does not count as inside /tmp/d1.
   */
  private static File resolveEmbeddedFile(Path root, String relativePath) {
    Path base = root.toAbsolutePath().normalize();
    Path target = Paths.get(base.toString(), relativePath).normalize();
    if (!target.startsWith(base)) {
      throw new IllegalArgumentException("Path is outside the embedded files location: " + relativePath);
    }
    return target.toFile();
  }

  @Override
  public boolean delete(String draftLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));

    // True only when an entry was present and removed, so a second delete of the same luid returns
    // false.
    return drafts.remove(draftLuid) != null;
  }

  @Override
  public PublishedFlowResult publish(
      String draftLuid,
      String draftVersion,
      MaestroDocument doc,
      PublishConfiguration metadata) {
    // Takes the stored project luid and flow name. For an unknown draft, getDraft throws
    // NotFoundException before anything is saved.
    DraftMetadata draft = getDraft(draftLuid).getMetadata();
    return publishAs(draft.getProjectMetadata().getLuid(), draft.getFlowName(), draftLuid, draftVersion, doc, metadata);
  }

  @Override
  public PublishedFlowResult publishAs(
      String projectLuid,
      String flowName,
      String draftLuid,
      String draftVersion,
      MaestroDocument doc,
      PublishConfiguration metadata) {
    // Saving comes first, so a version mismatch or an unknown draft stops the publish before
    // anything is sent. The saved document and its new version remain even if the server call
    // below fails.
    DraftMetadata updatedMetadata = update(draftLuid, draftVersion, doc, false);

    // Publish to Vizportal
    try {
      VizportalAdaptor serverAdaptor = vizportalAdaptorFactory.create();
      // The keychain comes from the native API for the current flow edit session and goes to the
      // server with the flow.
      List<Keychain> keychain = NativeApiSingleton.getInstance().getKeychain(appContext.getFlowEditSession());

      // The published flow packs the draft's files, so its copy of the document names them by
      // their place on this machine.
      MaestroDocument published = LoomLoader.OBJECT_MAPPER.readValue(
          LoomLoader.OBJECT_MAPPER.writeValueAsString(doc), MaestroDocument.class);
      // Rewriting acts on the copy made just above by writing doc to JSON and reading it back.
      // That way the document that update stored in the draft keeps its own paths. Both factories
      // are given this service and the draft luid.
      DocumentRelativePathRewriter.rewrite(published.getLoomDoc(),
          new DraftRelativePathResolverFactory(this).create(draftLuid),
          new DraftEncryptionKeyRetrieverFactory(this).create(draftLuid));

      // The description, graph image, thumbnail and override flag from the publish configuration
      // go straight to the server, together with the target project luid.
      PublishFlowWebInfo publishFlowWebInfo = serverAdaptor.publishFlowWeb(
          flowName,
          metadata.getDescription(),
          published,
          metadata.getFlowGraphImage(),
          metadata.getSvgThumbnail(),
          keychain,
          null,
          projectLuid,
          null,
          metadata.shouldOverride());
      // Pairs the metadata saved by update with the result URL from the server.
      return new PublishedFlowResult(updatedMetadata, publishFlowWebInfo.getPublishResultUrl());
    } catch (Exception e) {
      // Any exception from copying, rewriting or the server call is wrapped in
      // UnrecoverableServiceException, after the draft has already been saved.
      throw new UnrecoverableServiceException(e);
    }
  }

  @Override
  public Path getEmbeddedFilesLocation(String draftLuid) {
    try {
      // Same per-draft temp subdirectory as the embedded-file methods use. The luid is not checked
      // against the draft map.
      return TempFileProvider.getInstance().getSubDir(draftLuid);
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  @Override
  public Map<String, Map<String, String>> getFlowConnectionKeychains(Map<String, Map<String, String>> connections) {
    // Returns the argument as given, so the connection map passes through unchanged.
    return connections;
  }

  @Override
  public Map<String, String> getFlowKeychainConnection(Integer keychainId) {
    // A new empty map on each call, whatever the keychain id.
    return new HashMap<>();
  }

  @Override
  public void sessionCreatedForDraft(String draftLuid, String sessionId) {
    // Do nothing...
  }

  @Override
  public void sessionRemovedForDraft(FlowEditSession session) {
    // Do nothing...
  }
}
