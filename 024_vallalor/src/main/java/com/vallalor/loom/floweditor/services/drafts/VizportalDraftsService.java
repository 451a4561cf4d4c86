/*
 * Manages flow drafts held by the content server. Each remote operation goes through call, which
 * runs the gRPC request as the signed-in actor and turns NOT_FOUND, ABORTED and other failures
 * into service exceptions. Documents travel as JSON made with LoomLoader's mapper, and each
 * returned FlowDraft becomes DraftMetadata through toMetadata. Embedded files sit on local disk in
 * a per-draft location from DraftResourceManager, which delete clears and publishing rewrites.
 * Publishing first saves the draft, then publishes the version that save returned, adding
 * connection secrets only when credentials are embedded.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.elverel.domain.content.protobuf.ConnectionAttributes;
import com.elverel.domain.content.protobuf.DeleteFlowDraftRequest;
import com.elverel.domain.content.protobuf.FindDraftForFlowRequest;
import com.elverel.domain.content.protobuf.FindDraftForFlowResponse;
import com.elverel.domain.content.protobuf.FlowDraft;
import com.elverel.domain.content.protobuf.GetDownloadUrlRequest;
import com.elverel.domain.content.protobuf.GetEncryptionKeyRequest;
import com.elverel.domain.content.protobuf.GetFlowConnectionKeychainsRequest;
import com.elverel.domain.content.protobuf.GetFlowConnectionKeychainsResponse;
import com.elverel.domain.content.protobuf.GetFlowDraftRequest;
import com.elverel.domain.content.protobuf.GetFlowDraftResponse;
import com.elverel.domain.content.protobuf.GetFlowKeychainConnectionRequest;
import com.elverel.domain.content.protobuf.GetOrCreateFlowDraftRequest;
import com.elverel.domain.content.protobuf.GetOrCreateFlowDraftResponse;
import com.elverel.domain.content.protobuf.PublishFlowDraftRequest;
import com.elverel.domain.content.protobuf.PublishFlowDraftResponse;
import com.elverel.domain.content.protobuf.PwaConnection;
import com.elverel.domain.content.protobuf.PwaConnectionParam;
import com.elverel.domain.content.protobuf.RenameFlowDraftRequest;
import com.elverel.domain.content.protobuf.SaveFlowDraftRequest;
import com.elverel.domain.content.protobuf.SessionCreatedForDraftRequest;
import com.elverel.domain.content.protobuf.SessionRemovedForDraftRequest;
import com.google.common.base.Preconditions;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.helpers.ActorUtils;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.floweditor.exceptions.UnableToLoadFlowException;
import com.vallalor.loom.floweditor.services.connections.FlowConnectionsService;
import com.vallalor.loom.floweditor.services.connections.FlowDataConnection;
import com.vallalor.loom.floweditor.services.exceptions.DraftVersionMismatchException;
import com.vallalor.loom.floweditor.services.exceptions.NotFoundException;
import com.vallalor.loom.floweditor.services.exceptions.ServiceException;
import com.vallalor.loom.floweditor.services.exceptions.ServiceOperationException;
import com.vallalor.loom.floweditor.services.exceptions.UnrecoverableServiceException;
import com.vallalor.loom.floweditor.services.flows.IFlowLoaderService;
import com.vallalor.loom.floweditor.services.flows.LoadFlowResponse;
import com.vallalor.loom.floweditor.services.projects.ProjectMetadata;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.rest.spring.AppConfig;
import com.vallalor.microservices.common.v1.Actor;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drafts kept by the content server, reached over its flow draft gRPC service as the signed-in
 * actor. The draft's embedded files live in the draft's resource location (DraftResourceManager).
 */
public class VizportalDraftsService implements DraftsService {
  private static final Logger LOGGER = LoggerFactory.getLogger(VizportalDraftsService.class);

  private final IFlowLoaderService flowLoaderService;
  private final FlowConnectionsService flowConnectionsService;
  private final PrepAppContext appContext;
  private final DraftResourceManager draftResourceManager;
  /**
   * Built once in the constructor and shared by every request; the acting user is attached per
   * request inside call.
   */
  private final IFlowDraftServiceGrpc flowDraftService;

  /**
   * The flow is read through flowLoaderService; the registry, flow service client and app config
   * are the ones DraftResourceManager works with, so they are not held here.
   */
  public VizportalDraftsService(
      IFlowLoaderService flowLoaderService,
      FlowConnectionsService flowConnectionsService,
      PrepAppContext appContext,
      FlowRegistryHelper flowRegistryHelper,
      FlowServiceClient flowServiceClient,
      DraftResourceManager draftResourceManager,
      IGrpcClientProvider grpcClientProvider,
      AppConfig appConfig) {
    this.flowLoaderService = flowLoaderService;
    this.flowConnectionsService = flowConnectionsService;
    this.appContext = appContext;
    this.draftResourceManager = draftResourceManager;
    this.flowDraftService = grpcClientProvider.constructClient(IFlowDraftServiceGrpc.class);
  }

  @Override
  public Draft createNewDraft(String projectLuid, MaestroDocument document) {
    // A blank project id is reported as a missing project, not as a bad argument.
    if (StringUtils.isBlank(projectLuid)) {
      throw new NotFoundException("ProjectNotFoundError", projectLuid);
    }
    Preconditions.checkArgument(document != null);
    // Only the project and the document are sent; the returned metadata is paired with the
    // caller's own document, not a copy read back from the server.
    GetOrCreateFlowDraftResponse response = call("createDraft", projectLuid, () ->
        flowDraftService.getOrCreateFlowDraft(GetOrCreateFlowDraftRequest.newBuilder()
            .setProjectLuid(projectLuid)
            .setDocument(toJson(document))
            .build()));
    return new Draft(toMetadata(response.getDraft()), document);
  }

  @Override
  public Draft getOrCreateDraftFromFlow(String flowLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(flowLuid));
    // An existing draft for the flow is reused, so opening one flow twice lands on the same draft,
    // and its document then comes from the server, not from the published flow.
    Optional<DraftMetadata> existing = findDraftMetadataForFlow(flowLuid);
    if (existing.isPresent()) {
      return getDraft(existing.get().getDraftLuid());
    }
    // A new draft starts from the published flow, read with the draft's relative paths.
    LoadFlowResponse flow;
    try {
      flow = flowLoaderService.getFlow(appContext.getAuthenticationInfo().getActor(), flowLuid);
    } catch (UnableToLoadFlowException | FileNotFoundException e) {
      // Both a flow that cannot be loaded and a missing file surface as FlowNotFoundError.
      throw new NotFoundException("FlowNotFoundError", flowLuid);
    }
    // Missing project id or flow name go out as empty strings through defaultString, because
    // protobuf setters reject null.
    GetOrCreateFlowDraftResponse response = call("getOrCreateDraft", flowLuid, () ->
        flowDraftService.getOrCreateFlowDraft(GetOrCreateFlowDraftRequest.newBuilder()
            .setFlowLuid(flowLuid)
            .setProjectLuid(StringUtils.defaultString(flow.getProjectMetadata().getLuid()))
            .setFlowName(StringUtils.defaultString(flow.getName()))
            .setDocument(toJson(flow.getMaestroDocument()))
            .build()));
    // The document is taken from the response rather than the flow just loaded; an empty document
    // in the response yields a null document through fromJson.
    return new Draft(toMetadata(response.getDraft()), fromJson(response.getDocument()));
  }

  @Override
  public Draft getDraft(String draftLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));
    GetFlowDraftResponse response = getFlowDraft(draftLuid);
    return new Draft(toMetadata(response.getDraft()), fromJson(response.getDocument()));
  }

  @Override
  public Optional<DraftMetadata> findDraftMetadata(String draftLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));
    try {
      // Only NotFoundException, which call raises for gRPC NOT_FOUND, becomes an empty Optional;
      // every other failure still propagates.
      return Optional.of(toMetadata(getFlowDraft(draftLuid).getDraft()));
    } catch (NotFoundException e) {
      return Optional.empty();
    }
  }

  @Override
  public Optional<DraftMetadata> findDraftMetadataForFlow(String flowLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(flowLuid));
    FindDraftForFlowResponse response = call("findDraftForFlow", flowLuid, () ->
        flowDraftService.findDraftForFlow(FindDraftForFlowRequest.newBuilder().setFlowLuid(flowLuid).build()));
    // hasDraft tells an absent draft apart from the default instance that a protobuf getter
    // returns for an unset field.
    return response.hasDraft() ? Optional.of(toMetadata(response.getDraft())) : Optional.empty();
  }

  @Override
  public DraftMetadata rename(String draftLuid, String name) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));
    // A blank name is refused locally, before any remote call.
    if (StringUtils.isBlank(name)) {
      throw new ServiceOperationException(DraftErrors.DRAFT_RENAME_ERROR, draftLuid, name);
    }
    return toMetadata(call("renameDraft", draftLuid, () ->
        flowDraftService.renameDraft(RenameFlowDraftRequest.newBuilder()
            .setDraftLuid(draftLuid).setName(name).build())).getDraft());
  }

  @Override
  public DraftMetadata update(String draftLuid, String draftVersion, MaestroDocument document, boolean isAutosave) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));
    Preconditions.checkArgument(document != null);
    // A null draftVersion goes out as an empty string. If the server answers ABORTED, call turns
    // it into DraftVersionMismatchException.
    return toMetadata(call("saveDraft", draftLuid, () ->
        flowDraftService.saveFlowDraft(SaveFlowDraftRequest.newBuilder()
            .setDraftLuid(draftLuid)
            .setDraftVersion(StringUtils.defaultString(draftVersion))
            .setDocument(toJson(document))
            .setIsAutosave(isAutosave)
            .build())).getDraft());
  }

  @Override
  public boolean delete(String draftLuid) {
    Preconditions.checkArgument(StringUtils.isNotBlank(draftLuid));
    boolean deleted = call("deleteDraft", draftLuid, () ->
        flowDraftService.deleteFlowDraft(DeleteFlowDraftRequest.newBuilder().setDraftLuid(draftLuid).build()))
        .getDeleted();
    // Local files are removed only after the server reports the deletion, so a refused or failed
    // delete leaves them in place.
    if (deleted) {
      draftResourceManager.cleanupExistingResourceLocation(draftLuid);
    }
    return deleted;
  }

  @Override
  public PublishedFlowResult publish(
      String draftLuid, String draftVersion, MaestroDocument document, PublishConfiguration configuration) {
    // Null project and name tell publishDraft to publish to the flow the draft is tied to.
    return publishDraft(null, null, draftLuid, draftVersion, document, configuration);
  }

  @Override
  public PublishedFlowResult publishAs(
      String projectLuid, String flowName, String draftLuid, String draftVersion,
      MaestroDocument document, PublishConfiguration configuration) {
    // Publish-as needs both a target project and a name. Only publish passes the nulls that mean
    // the draft's own flow.
    if (StringUtils.isBlank(projectLuid) || StringUtils.isBlank(flowName)) {
      throw new ServiceOperationException(DraftErrors.NO_PUBLISH_DESTINATION, draftLuid);
    }
    return publishDraft(projectLuid, flowName, draftLuid, draftVersion, document, configuration);
  }

  /**
   * Shortens the embedded file names a packaged flow could not hold on Windows, saves the draft
   * and publishes it; without a project and name it goes to the draft's own flow.
   */
  private PublishedFlowResult publishDraft(
      String projectLuid, String flowName, String draftLuid, String draftVersion,
      MaestroDocument document, PublishConfiguration configuration) {
    Preconditions.checkArgument(configuration != null);
    // Also confirms the draft exists before any file is renamed.
    DraftMetadata current = findDraftMetadata(draftLuid)
        .orElseThrow(() -> new NotFoundException(DraftErrors.DRAFT_NOT_FOUND, draftLuid));
    // Without a target project, a draft whose flowLuid is blank has nowhere to be published.
    if (projectLuid == null && StringUtils.isBlank(current.getFlowLuid())) {
      throw new ServiceOperationException(DraftErrors.NO_PUBLISH_DESTINATION, draftLuid);
    }
    // Publishing to the draft's own flow requires shouldOverride. With a target project the flag
    // is not checked and is simply passed on as overrideExisting.
    if (!configuration.shouldOverride() && projectLuid == null) {
      throw new ServiceOperationException(DraftErrors.DRAFT_OVERRIDE_NOT_ERROR, draftLuid);
    }
    // Renaming runs before the save, so the saved document already refers to the shortened names.
    truncateLongFileNames(draftLuid, document);
    // Saved as a non-autosave. The version this save returns, not the caller's, is what gets
    // published, so the publish targets exactly what was just stored.
    DraftMetadata saved = update(draftLuid, draftVersion, document, false);

    // Null strings become empty because protobuf setters refuse null. When publishing to the
    // draft's own flow, the server receives an empty project and name.
    PublishFlowDraftRequest.Builder request = PublishFlowDraftRequest.newBuilder()
        .setDraftLuid(draftLuid)
        .setDraftVersion(saved.getDraftVersion())
        .setProjectLuid(StringUtils.defaultString(projectLuid))
        .setFlowName(StringUtils.defaultString(flowName))
        .setDescription(StringUtils.defaultString(configuration.getDescription()))
        .setFlowGraphImage(StringUtils.defaultString(configuration.getFlowGraphImage()))
        .setSvgThumbnail(StringUtils.defaultString(configuration.getSvgThumbnail()))
        .setOverrideExisting(configuration.shouldOverride());
    // With no embed mode, none is sent. Only Embedded attaches the document's connections together
    // with their secrets.
    CredentialsEmbedMode embedMode = configuration.getEmbedCredentialsMode();
    if (embedMode != null) {
      request.setCredentialsEmbedMode(embedMode.name());
      if (embedMode == CredentialsEmbedMode.Embedded) {
        for (FlowDataConnection connection : flowConnectionsService.getFlowConnectionsAndSecrets(document)) {
          request.addConnections(toPwaConnection(connection));
        }
      }
    }
    PublishFlowDraftResponse response = call("publishDraft", draftLuid, () ->
        flowDraftService.publishFlowDraft(request.build()));
    return new PublishedFlowResult(toMetadata(response.getDraft()), response.getPublishUrl());
  }

  /** Renames the too long embedded files in the draft's files location and in the document. */
  private void truncateLongFileNames(String draftLuid, MaestroDocument document) {
    // A blank draft id or no location from DraftResourceManager means no local files, so the
    // document goes on to the save unchanged.
    Path location = getEmbeddedFilesLocation(draftLuid);
    if (location == null) {
      return;
    }
    try {
      // Left lists relative paths deleted afterwards; right maps each new relative path to the
      // file copied there. Both resolve against the draft's location.
      ImmutablePair<List<Path>, Map<Path, File>> changes =
          VizportalDraftsFileHelper.getFilesRequiringTruncationAndUpdateDoc(document, location);
      // Copies run before deletions, so if a copy throws, the old files are still present.
      for (Map.Entry<Path, File> added : changes.getRight().entrySet()) {
        FileUtils.copyFile(added.getValue(), location.resolve(added.getKey()).toFile());
      }
      for (Path removed : changes.getLeft()) {
        FileUtils.deleteQuietly(location.resolve(removed).toFile());
      }
    } catch (Exception e) {
      // Any failure here stops the publish before the draft is saved.
      throw new UnrecoverableServiceException(e);
    }
  }

  /**
   * Connection attributes go in first, then the credential fields overwrite entries with the same
   * key. For example, an attribute username=a and a name of b end as username=b.
   */
  private static PwaConnection toPwaConnection(FlowDataConnection connection) {
    PwaConnection.Builder builder = PwaConnection.newBuilder().setId(connection.getDocConnectionLuid());
    Map<String, String> params = new HashMap<>();
    if (connection.getConnectionAttributes() != null) {
      params.putAll(connection.getConnectionAttributes());
    }
    putIfSet(params, "username", connection.getName());
    putIfSet(params, "password", connection.getPassword());
    putIfSet(params, "oauth", connection.getoAuth());
    putIfSet(params, "embed", connection.getEmbed());
    // Null values, which the attribute map may hold, are skipped because protobuf string setters
    // reject null.
    params.forEach((name, value) -> {
      if (value != null) {
        builder.addConnectionParams(PwaConnectionParam.newBuilder().setName(name).setValue(value));
      }
    });
    return builder.build();
  }

  /**
   * A null field leaves any same-named attribute in place instead of replacing it.
   */
  private static void putIfSet(Map<String, String> params, String name, String value) {
    if (value != null) {
      params.put(name, value);
    }
  }

  @Override
  public GetDownloadUrlResult getDownloadUrl(String draftLuid) {
    return new GetDownloadUrlResult(call("getDownloadUrl", draftLuid, () ->
        flowDraftService.getDownloadUrl(GetDownloadUrlRequest.newBuilder().setDraftLuid(draftLuid).build()))
        .getDownloadUrl());
  }

  @Override
  public String getEncryptionKey(String draftLuid) {
    return call("getEncryptionKey", draftLuid, () ->
        flowDraftService.getEncryptionKey(GetEncryptionKeyRequest.newBuilder().setDraftLuid(draftLuid).build()))
        .getEncryptionKey();
  }

  @Override
  public String getPackagedFilesDataId(String draftLuid) {
    // Fetches the whole draft to read one field; a missing draft comes out of call as
    // NotFoundException.
    return getFlowDraft(draftLuid).getDraft().getPackagedFilesDataId();
  }

  @Override
  public Path getEmbeddedFilesLocation(String draftLuid) {
    // A blank id gives null instead of an exception; truncateLongFileNames and resolveEmbeddedFile
    // both treat null as no location.
    if (StringUtils.isBlank(draftLuid)) {
      return null;
    }
    Actor actor = appContext.getAuthenticationInfo().getActor();
    // The actor's site id and site luid are passed along with the draft id; a null result from the
    // manager becomes a null path.
    File location = draftResourceManager.getOrCreateResourceLocation(actor.getSiteId(), actor.getSiteLuid(), draftLuid);
    return location == null ? null : location.toPath();
  }

  @Override
  public DraftMetadata addEmbeddedFile(String draftLuid, String localFilePath, String relativePath) {
    try {
      // The destination is checked by resolveEmbeddedFile before copying. An IOException becomes
      // DRAFT_EMBED_FILE_ERROR, reported with the relative path.
      FileUtils.copyFile(new File(localFilePath), resolveEmbeddedFile(draftLuid, relativePath));
    } catch (IOException e) {
      throw new ServiceOperationException(DraftErrors.DRAFT_EMBED_FILE_ERROR, draftLuid, relativePath);
    }
    return getDraft(draftLuid).getMetadata();
  }

  @Override
  public DraftMetadata removeEmbeddedFile(String draftLuid, String relativePath) {
    // deleteQuietly ignores a missing file, so removing an absent one still returns the draft's
    // metadata.
    FileUtils.deleteQuietly(resolveEmbeddedFile(draftLuid, relativePath));
    return getDraft(draftLuid).getMetadata();
  }

  /** The embedded file's place in the draft's files location; paths leaving it are refused. */
  private File resolveEmbeddedFile(String draftLuid, String relativePath) {
    Path location = getEmbeddedFilesLocation(draftLuid);
    if (location == null) {
      throw new NotFoundException(DraftErrors.DRAFT_NOT_FOUND, draftLuid);
    }
    // Both paths are made absolute and normalized before comparing, which resolves any ".."
    // segments. With base /data/d1, "../d2/x.csv" becomes /data/d2/x.csv, which is refused.
    // Path.startsWith compares whole name elements, so /data/d10 does not count as inside
    // /data/d1.
    Path base = location.toAbsolutePath().normalize();
    Path target = Paths.get(base.toString(), relativePath).normalize();
    if (!target.startsWith(base)) {
      throw new ServiceOperationException(DraftErrors.DRAFT_EMBED_FILE_ERROR, draftLuid, relativePath);
    }
    return target.toFile();
  }

  @Override
  public Map<String, Map<String, String>> getFlowConnectionKeychains(Map<String, Map<String, String>> connections) {
    GetFlowConnectionKeychainsRequest.Builder request = GetFlowConnectionKeychainsRequest.newBuilder();
    connections.forEach((id, attributes) ->
        request.putConnections(id, ConnectionAttributes.newBuilder().putAllAttributes(attributes).build()));
    // Not tied to a draft, so the log lines and any NOT_FOUND error carry a null draft id.
    GetFlowConnectionKeychainsResponse response = call("getFlowConnectionKeychains", null, () ->
        flowDraftService.getFlowConnectionKeychains(request.build()));
    Map<String, Map<String, String>> result = new HashMap<>();
    // Copied into HashMaps because protobuf map getters return unmodifiable views.
    response.getConnectionsMap().forEach((id, attributes) -> result.put(id, new HashMap<>(attributes.getAttributesMap())));
    return result;
  }

  @Override
  public Map<String, String> getFlowKeychainConnection(Integer keychainId) {
    // A null keychain id yields an empty map without contacting the server.
    if (keychainId == null) {
      return new HashMap<>();
    }
    // The id is turned into a string only for call's log lines and error messages.
    return new HashMap<>(call("getFlowKeychainConnection", String.valueOf(keychainId), () ->
        flowDraftService.getFlowKeychainConnection(
            GetFlowKeychainConnectionRequest.newBuilder().setKeychainId(keychainId).build()))
        .getConnectionAttributesMap());
  }

  @Override
  public void sessionCreatedForDraft(String draftLuid, String sessionId) {
    // A null session id is sent as an empty string.
    call("sessionCreatedForDraft", draftLuid, () ->
        flowDraftService.sessionCreatedForDraft(SessionCreatedForDraftRequest.newBuilder()
            .setDraftLuid(draftLuid).setSessionId(StringUtils.defaultString(sessionId)).build()));
  }

  @Override
  public void sessionRemovedForDraft(FlowEditSession session) {
    String draftLuid = session.getDraftId();
    // Unlike sessionCreatedForDraft, this goes through the admin variant of the remote call.
    call("sessionRemovedForDraft", draftLuid, () ->
        flowDraftService.sessionRemovedForDraftAdmin(SessionRemovedForDraftRequest.newBuilder()
            .setDraftLuid(draftLuid).setSessionId(StringUtils.defaultString(session.getSessionId())).build()));
    // The files location is read again from the object store when the draft is opened next.
    draftResourceManager.setNeedsRefresh(draftLuid);
  }

  private GetFlowDraftResponse getFlowDraft(String draftLuid) {
    return call("getDraft", draftLuid, () ->
        flowDraftService.getFlowDraft(GetFlowDraftRequest.newBuilder().setDraftLuid(draftLuid).build()));
  }

  /**
   * Makes the call as the signed-in actor. NOT_FOUND is a missing draft, ABORTED a stale draft
   * version; other failures can't be recovered from.
   */
  private <T> T call(String request, String draftLuid, Callable<T> grpcCall) {
    LOGGER.debug(LogHelper.getMessage(request, draftLuid, LogHelper.Status.BEGIN));
    try {
      // grpcCall runs inside a context carrying the actor read from appContext at the moment of
      // the call.
      T result = ActorV1Context.with(ActorUtils.getActor(appContext)).call(grpcCall);
      LOGGER.debug(LogHelper.getMessage(request, draftLuid, LogHelper.Status.COMPLETED));
      return result;
    } catch (StatusRuntimeException e) {
      LOGGER.warn(LogHelper.getMessage(request, draftLuid, LogHelper.Status.FAILED), e);
      Status.Code code = e.getStatus().getCode();
      // NOT_FOUND becomes NotFoundException with draftLuid, which is null for the keychain lookup.
      // ABORTED becomes DraftVersionMismatchException. Any other status is wrapped as
      // UnrecoverableServiceException.
      if (code == Status.Code.NOT_FOUND) {
        throw new NotFoundException(DraftErrors.DRAFT_NOT_FOUND, draftLuid);
      }
      if (code == Status.Code.ABORTED) {
        throw new DraftVersionMismatchException(draftLuid);
      }
      throw new UnrecoverableServiceException(e);
    } catch (ServiceException e) {
      throw e;
    } catch (Exception e) {
      LOGGER.warn(LogHelper.getMessage(request, draftLuid, LogHelper.Status.FAILED), e);
      throw new UnrecoverableServiceException(e);
    }
  }

  private static DraftMetadata toMetadata(FlowDraft draft) {
    // Unset protobuf strings arrive empty. trimToNull turns them, and whitespace-only values, into
    // null for the flow fields, while the project fields keep empty strings.
    return new DraftMetadata(
        draft.getDraftLuid(),
        draft.getDraftVersion(),
        draft.getIsVirtual(),
        toTime(draft.getUpdatedAt()),
        toTime(draft.getCreatedAt()),
        toTime(draft.getPublishedAt()),
        new ProjectMetadata(draft.getProjectId(), draft.getProjectLuid(), draft.getProjectName()),
        StringUtils.trimToNull(draft.getFlowLuid()),
        StringUtils.trimToNull(draft.getFlowName()),
        StringUtils.trimToNull(draft.getFlowRevision()),
        StringUtils.trimToNull(draft.getFlowId()));
  }

  private static ZonedDateTime toTime(long epochMillis) {
    // Zero, the protobuf default for an unset long, means no time. For example, 1577934245000
    // becomes 2020-01-02T03:04:05Z.
    return epochMillis == 0 ? null : ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC);
  }

  private static String toJson(MaestroDocument document) {
    try {
      // fromJson reads with this same mapper, so writing and reading follow one configuration.
      return LoomLoader.OBJECT_MAPPER.writeValueAsString(document);
    } catch (IOException e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  private static MaestroDocument fromJson(String document) {
    // A null or empty string, which is what an unset protobuf field gives, yields a null document
    // instead of a parse error.
    if (StringUtils.isEmpty(document)) {
      return null;
    }
    try {
      return LoomLoader.OBJECT_MAPPER.readValue(document, MaestroDocument.class);
    } catch (IOException e) {
      // Unparseable JSON is treated as unrecoverable, not as a missing draft.
      throw new UnrecoverableServiceException(e);
    }
  }
}
