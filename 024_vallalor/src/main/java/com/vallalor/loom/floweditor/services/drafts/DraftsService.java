package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

/**
 * Operations on flow drafts and their embedded files. DraftResourceManager uses only
 * getPackagedFilesDataId, and it treats a null or an empty result the same way: a new virtual
 * folder is created. Implementations may return either value for a draft that has no packaged
 * files.
 */
public interface DraftsService {

  /**
   * Add an embedded file to the embedded file location and metadata for the associated draft.
   * @param draftLuid The LUID for the associated draft.
   * @param fileName Name of the embedded file to be saved.
   * @param fileId The string ID for the embedded file.
   * @return The DraftMetadata for the draft.
   */
  DraftMetadata addEmbeddedFile(
      String draftLuid,
      String fileName,
      String fileId);

  /**
   * Creates a new draft in the given project from the given document.
   * @param projectLuid - Id of project in which the flow draft should be created
   * @param document - a flow document that describes the content of the flow
   * @return The created Draft.
   */
  Draft createNewDraft(String projectLuid, MaestroDocument document);

  /**
   * Removes the given draft.
   * @param flowId The draft ID.
   * @return true if it's removed successfully.
   */
  boolean delete(String flowId);

  /**
   * Retrieves the draft associated with the LUID
   * @param flowId The draft ID.
   * @return The Draft object.
   */
  Draft getDraft(String flowId);

  /**
   * Returns the location of the embedded files that is associated with the draft
   * @param draftLuid - The unique identifier for the draft document.
   * @return The location where embedded files are stored for the Draft
  */
  Path getEmbeddedFilesLocation(String draftLuid);

  /**
   * The argument and the result have the same nested shape, a map of string maps. This interface
   * sets no rule on which keys must appear in the result.
   */
  Map<String, Map<String, String>> getFlowConnectionKeychains(
      Map<String, Map<String, String>> flowConnectionIds);

  /**
   * The keychain ID is boxed, so a caller can pass null. What a null ID returns depends on the
   * implementation.
   */
  Map<String, String> getFlowKeychainConnection(Integer keychainId);

  /**
   * Retrieves the draft associated with the LUID. If the
   * draft doesn't exist or the LUID is invalid, create
   * a new one and return it.
   * @param flowId - Id of the flow
   * @return The Draft object.
   */
  Draft getOrCreateDraftFromFlow(String flowId);

  /**
   * Gets the draft metadata (without the document).
   * @param draftLuid  The ID of the draft to return
   */
  Optional<DraftMetadata> findDraftMetadata(String draftLuid);

  /**
   * Returns the DraftMetadata for a flow.
   * @param flowLuid  The ID of the flow to return metadata for.
   */
  Optional<DraftMetadata> findDraftMetadataForFlow(String flowLuid);

  /**
   * Remove a file from the embedded file location and metadata for the associated draft.
   * @param draftLuid  The ID of the draft to remove the file from
   * @param fileId  The ID of the file to be removed.
   * @return  The DraftMetadata for the draft.
   */
  DraftMetadata removeEmbeddedFile(
      String draftLuid,
      String fileId);

  /**
   * Renames the given draft with the new name.
   *
   * @param draftLuid LUID of the draft that should be renamed.
   * @param name New name of the draft.
   * @return The metadata of the updated draft.
   */
  DraftMetadata rename(String draftLuid, String name);

  /**
   * Save the flow described by the maestro document then
   * tells the flow service to publish it.
   */
  PublishedFlowResult publish(
      String flowId,
      String projectLuid,
      MaestroDocument document,
      PublishConfiguration publishConfiguration);

  /**
   * Save the flow described by the maestro document then
   * tells the flow service to save-as it.
   */
  PublishedFlowResult publishAs(
      String flowId,
      String flowName,
      String projectId,
      String ownerId,
      MaestroDocument document,
      PublishConfiguration publishConfiguration);

  /**
   * Updates the draft with the supplied name and document.
   * @return The metadata of the updated draft.
   */
  DraftMetadata update(
      String draftLuid,
      String name,
      MaestroDocument document,
      boolean validateTableauId);

  /**
   * Get the download url for currently published draft
   * @param flowLuid LUID of the published flow
   * @return GetDownloadUrlResult - download url for the current published flow
   */
  GetDownloadUrlResult getDownloadUrl(String flowLuid);

  /**
   * Get the encryption key for a draft.
   */
  String getEncryptionKey(String draftLuid);

  /**
   * Callback invoked when a session is created for a draft.
   *
   * @param draftLuid the identifier for the draft document
   * @param sessionId the identifier of the session for this draft
   */
  void sessionCreatedForDraft(String draftLuid,
                              String sessionId);

  /**
   * Callback invoked when a session for a draft is removed.
   *
   * @param session the removed session
   */
  void sessionRemovedForDraft(FlowEditSession session);

  /**
   * Get packaged files data id for a flow id
   */
  String getPackagedFilesDataId(String flowId);

}
