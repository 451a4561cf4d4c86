/*
 * Declares the remote draft operations of a gRPC service as a plain Java interface. The class
 * annotation ties it to the service name "monolith_grpc" and the FlowDraftServiceGrpc class, and
 * each method annotation gives the request name for one call. Every method takes exactly one
 * protobuf request message and returns one protobuf response message, so a caller builds the
 * request, invokes the method and reads its result from the response.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.content.protobuf.DeleteFlowDraftRequest;
import com.elverel.domain.content.protobuf.DeleteFlowDraftResponse;
import com.elverel.domain.content.protobuf.DeletePackagedFilesRequest;
import com.elverel.domain.content.protobuf.DeletePackagedFilesResponse;
import com.elverel.domain.content.protobuf.EncryptHyperFileRequest;
import com.elverel.domain.content.protobuf.EncryptHyperFileResponse;
import com.elverel.domain.content.protobuf.FindDraftForFlowRequest;
import com.elverel.domain.content.protobuf.FindDraftForFlowResponse;
import com.elverel.domain.content.protobuf.FlowDraftServiceGrpc;
import com.elverel.domain.content.protobuf.GetConnectionMapForFlowRequest;
import com.elverel.domain.content.protobuf.GetConnectionMapForFlowResponse;
import com.elverel.domain.content.protobuf.GetDownloadUrlRequest;
import com.elverel.domain.content.protobuf.GetDownloadUrlResponse;
import com.elverel.domain.content.protobuf.GetEncryptionKeyRequest;
import com.elverel.domain.content.protobuf.GetEncryptionKeyResponse;
import com.elverel.domain.content.protobuf.GetFlowConnectionKeychainsRequest;
import com.elverel.domain.content.protobuf.GetFlowConnectionKeychainsResponse;
import com.elverel.domain.content.protobuf.GetFlowDraftRequest;
import com.elverel.domain.content.protobuf.GetFlowDraftResponse;
import com.elverel.domain.content.protobuf.GetFlowKeychainConnectionRequest;
import com.elverel.domain.content.protobuf.GetFlowKeychainConnectionResponse;
import com.elverel.domain.content.protobuf.GetOrCreateFlowDraftRequest;
import com.elverel.domain.content.protobuf.GetOrCreateFlowDraftResponse;
import com.elverel.domain.content.protobuf.PublishFlowDraftRequest;
import com.elverel.domain.content.protobuf.PublishFlowDraftResponse;
import com.elverel.domain.content.protobuf.RenameFlowDraftRequest;
import com.elverel.domain.content.protobuf.RenameFlowDraftResponse;
import com.elverel.domain.content.protobuf.SaveFlowDraftRequest;
import com.elverel.domain.content.protobuf.SaveFlowDraftResponse;
import com.elverel.domain.content.protobuf.SessionCreatedForDraftRequest;
import com.elverel.domain.content.protobuf.SessionCreatedForDraftResponse;
import com.elverel.domain.content.protobuf.SessionRemovedForDraftRequest;
import com.elverel.domain.content.protobuf.SessionRemovedForDraftResponse;

/**
 * Both attributes apply to the whole interface, so all seventeen methods share one service name
 * and one service class.
 */
@GrpcRemotableService(
    serviceName = "monolith_grpc",
    grpcServiceClass = FlowDraftServiceGrpc.class)
public interface IFlowDraftServiceGrpc {

  /**
   * Each requestName in this interface equals its method's Java name, so renaming a method without
   * its requestName, or the reverse, breaks that match.
   */
  @GrpcRemotableMethod(requestName = "deleteFlowDraft")
  DeleteFlowDraftResponse deleteFlowDraft(
      DeleteFlowDraftRequest deleteDraftRequest);

  @GrpcRemotableMethod(requestName = "findDraftForFlow")
  FindDraftForFlowResponse findDraftForFlow(
      FindDraftForFlowRequest findDraftForFlowRequest);

  /**
   * Differs from getFlowKeychainConnection below only in word order: this one is plural keychains,
   * that one a single connection, and each has its own request and response types.
   */
  @GrpcRemotableMethod(requestName = "getFlowConnectionKeychains")
  GetFlowConnectionKeychainsResponse getFlowConnectionKeychains(
      GetFlowConnectionKeychainsRequest getFlowConnectionKeychainsRequest);

  /**
   * Shares GetFlowDraftRequest and GetFlowDraftResponse with getFlowDraftAdmin, so the same
   * message can be built for either call.
   */
  @GrpcRemotableMethod(requestName = "getFlowDraft")
  GetFlowDraftResponse getFlowDraft(
      GetFlowDraftRequest getDraftRequest);

  @GrpcRemotableMethod(requestName = "getFlowKeychainConnection")
  GetFlowKeychainConnectionResponse getFlowKeychainConnection(
      GetFlowKeychainConnectionRequest getFlowKeychainConnectionRequest);

  @GrpcRemotableMethod(requestName = "getOrCreateFlowDraft")
  GetOrCreateFlowDraftResponse getOrCreateFlowDraft(
      GetOrCreateFlowDraftRequest getOrCreateFlowDraftRequest);

  @GrpcRemotableMethod(requestName = "getConnectionMapForFlow")
  GetConnectionMapForFlowResponse getConnectionMapForFlow(
      GetConnectionMapForFlowRequest getConnectionMapForFlowRequest);

  @GrpcRemotableMethod(requestName = "publishFlowDraft")
  PublishFlowDraftResponse publishFlowDraft(
      PublishFlowDraftRequest publishFlowDraftRequest);

  /**
   * The request name is renameDraft rather than renameFlowDraft, while the request and response
   * types keep the Flow prefix.
   */
  @GrpcRemotableMethod(requestName = "renameDraft")
  RenameFlowDraftResponse renameDraft(
      RenameFlowDraftRequest renameFlowDraftRequest);

  @GrpcRemotableMethod(requestName = "saveFlowDraft")
  SaveFlowDraftResponse saveFlowDraft(
      SaveFlowDraftRequest saveFlowDraftRequest);

  @GrpcRemotableMethod(requestName = "getDownloadUrl")
  GetDownloadUrlResponse getDownloadUrl(
      GetDownloadUrlRequest getDownloadUrlRequest);

  @GrpcRemotableMethod(requestName = "getEncryptionKey")
  GetEncryptionKeyResponse getEncryptionKey(
      GetEncryptionKeyRequest getEncryptionKeyRequest);

  @GrpcRemotableMethod(requestName = "encryptHyperFile")
  EncryptHyperFileResponse encryptHyperFile(
      EncryptHyperFileRequest encryptHyperFileRequest);

  /**
   * Pairs with sessionRemovedForDraftAdmin below, and the two calls use separate request and
   * response types.
   */
  @GrpcRemotableMethod(requestName = "sessionCreatedForDraft")
  SessionCreatedForDraftResponse sessionCreatedForDraft(
      SessionCreatedForDraftRequest sessionCreatedForDraftRequest);

  /**
   * The method and request name carry the Admin suffix, as do getFlowDraftAdmin and
   * deletePackagedFilesAdmin, but the message types do not.
   */
  @GrpcRemotableMethod(requestName = "sessionRemovedForDraftAdmin")
  SessionRemovedForDraftResponse sessionRemovedForDraftAdmin(
      SessionRemovedForDraftRequest sessionRemovedForDraftRequest);

  /**
   * Same request and response types as getFlowDraft; only the method and request name differ.
   */
  @GrpcRemotableMethod(requestName = "getFlowDraftAdmin")
  GetFlowDraftResponse getFlowDraftAdmin(
      GetFlowDraftRequest getFlowDraftRequest);

  @GrpcRemotableMethod(requestName = "deletePackagedFilesAdmin")
  DeletePackagedFilesResponse deletePackagedFilesAdmin(
      DeletePackagedFilesRequest deletePackagedFilesRequest);
}
