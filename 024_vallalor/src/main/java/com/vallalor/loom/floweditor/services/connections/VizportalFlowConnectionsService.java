/*
 * Implements FlowConnectionsService. Reading and setting the embedding mode are remote calls on
 * the flow service client, made inside an actor context from ActorUtils, and their protobuf reply
 * becomes FlowConnectionsEmbeddingMetadata. Collecting connections and secrets instead works on
 * the document, joining its data connections with the keychain for the current flow edit session.
 * A permission denial from the flow service becomes OperationNotAllowedException, and any other
 * failure becomes UnrecoverableServiceException.
 */
package com.vallalor.loom.floweditor.services.connections;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.loom.common.connections.SqlProxyConnectionHelper;
import com.vallalor.loom.common.helpers.ActorUtils;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.floweditor.security.SecurityUtils;
import com.vallalor.loom.floweditor.services.exceptions.OperationNotAllowedException;
import com.vallalor.loom.floweditor.services.exceptions.UnrecoverableServiceException;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.vallalor.minerva.utils.Keychain;
import com.elverel.domain.content.protobuf.EmbedModeSelection;
import com.elverel.domain.content.protobuf.FlowEmbedModeMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VizportalFlowConnectionsService implements FlowConnectionsService {
  private static final Logger logger = LoggerFactory.getLogger(VizportalFlowConnectionsService.class);

  private final FlowServiceClient flowServiceClient;
  private final ConnectionService connectionService;
  private final PrepAppContext appContext;

  public VizportalFlowConnectionsService(PrepAppContext appContext,
                                         FlowServiceClient flowServiceClient,
                                         ConnectionService connectionService) {
    this.appContext = appContext;
    this.flowServiceClient = flowServiceClient;
    this.connectionService = connectionService;
  }

  /**
   * A proto embed mode outside the three known values throws IllegalArgumentException inside the
   * try, so it surfaces as UnrecoverableServiceException.
   */
  @Override
  public FlowConnectionsEmbeddingMetadata getFlowCredentialsEmbeddingMetadata(String flowLuid) {
    try {
      final FlowEmbedModeMetadata metadata =
          ActorV1Context.with(ActorUtils.getActor(appContext))
              .call(() -> flowServiceClient.getFlowConnectionsEmbeddingMetadata(flowLuid));
      return new FlowConnectionsEmbeddingMetadata(
          metadata.getDocConnectionIdsList(),
          CredentialsEmbeddingModeSetting.getCredsEmbedModeSettingFromProto(metadata.getEmbedMode()),
          metadata.getOwnerId());
    } catch (RemoteOperationPermissionDeniedException e) {
      throw new OperationNotAllowedException("PermissionDenied");
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  @Override
  public FlowConnectionsEmbeddingMetadata setFlowCredentialsEmbeddingMetadata(
      String flowLuid, CredentialsEmbeddingModeSetting shouldEmbedCredentialsSetting) {
    // Unspecified is refused before any remote call, and a null setting fails in the converter
    // below, so only Embedded or NotEmbedded is ever sent. The returned metadata is the server's
    // reply, not the input echoed back.
    if(CredentialsEmbeddingModeSetting.Unspecified.equals(shouldEmbedCredentialsSetting)) {
      throw new OperationNotAllowedException("InvalidInputError");
    }
    try {
      EmbedModeSelection embedMode = CredentialsEmbeddingModeSetting.getProtoCredsEmbedModeSetting(shouldEmbedCredentialsSetting);
      final FlowEmbedModeMetadata metadata =
          ActorV1Context.with(ActorUtils.getActor(appContext))
              .call(() -> flowServiceClient.setFlowConnectionsEmbeddingMode(flowLuid, embedMode));
      return new FlowConnectionsEmbeddingMetadata(
          metadata.getDocConnectionIdsList(),
          CredentialsEmbeddingModeSetting.getCredsEmbedModeSettingFromProto(metadata.getEmbedMode()),
          metadata.getOwnerId());
    } catch (RemoteOperationPermissionDeniedException e) {
      throw new OperationNotAllowedException("PermissionDenied");
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  /**
   * Returns one entry per document connection that has non-null resolved attributes, is not a SQL
   * proxy connection and has a non-empty keychain entry. Other connections are skipped without
   * error, so an empty list is a normal result.
   */
  @Override
  public List<FlowDataConnection> getFlowConnectionsAndSecrets(MaestroDocument doc) {
    List<FlowDataConnection> connections = new ArrayList<>();
    // The keychain is fetched once, for the current flow edit session, before the loop.
    List<Keychain> keychain =
        connectionService.getKeychain(SecurityUtils.ensureExisting(appContext.getFlowEditSession()));

    Map<String, DataConnection> dataConnectionMap = doc.getLoomDoc().getConnections();
    for (Map.Entry<String, DataConnection> dcEntry: dataConnectionMap.entrySet()) {
      DataConnection dc = dcEntry.getValue();
      if (dc == null) {
        continue;
      }
      // Attributes are resolved with the document's parameters; a null result skips the
      // connection.
      Map<String, String> attrs = dc.getConnectionAttributes(doc.getLoomDoc().getParameters());
      if (attrs == null ||
          SqlProxyConnectionHelper.isSqlProxyConnection(attrs)) {
        continue;
      }

      // Keychain entries are matched to the connection by its map key. The first match with
      // non-null attributes wins, and no match gives an empty map.
      Map<String, String> keychainAttrs =
          keychain.stream()
              .filter(k -> k.getConnectionID().equals(dcEntry.getKey()))
              .map(p -> p.getKeychainAttributes())
              .filter(Objects::nonNull)
              .findFirst()
              .orElseGet(HashMap::new);

      if (keychainAttrs.isEmpty()) {
        continue;
      }

      Map<String, String> connectionAttributesFromFlowDoc = attrs;

      // Example: attributes {username: u1, authentication: oauth} with keychain {password: pw}
      // yield name u1, password pw, embed true and oAuth true. A missing username or password
      // becomes an empty string.
      FlowDataConnection connection =
          new FlowDataConnection(
              dcEntry.getKey(),
              connectionAttributesFromFlowDoc,
              connectionAttributesFromFlowDoc.getOrDefault("username", ""),
              keychainAttrs.getOrDefault("password", ""),
              "true",
              String.valueOf(isOauthConnection(connectionAttributesFromFlowDoc)));
      connections.add(connection);
      logger.debug("Added flow connection [{}] to connections credentials list.",
          dcEntry.getKey());
    }
    return connections;
  }

  /**
   * True when the authentication attribute is exactly oauth or the oauth-client attribute is
   * non-empty; for example, {authentication: username-password, oauth-client: c1} counts as OAuth.
   */
  private boolean isOauthConnection(Map<String, String> connAttrs) {
    String authentication = connAttrs.getOrDefault("authentication", "");
    String oauthClient = connAttrs.getOrDefault("oauth-client", "");
    return (authentication.equals("oauth") || !oauthClient.isEmpty());
  }

}
