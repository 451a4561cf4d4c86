/*
 * The contract for reading and changing how a flow's connection credentials are embedded, and for
 * collecting a document's connections with their stored secrets.
 */
package com.vallalor.loom.floweditor.services.connections;

import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

import java.util.List;

public interface FlowConnectionsService {
  FlowConnectionsEmbeddingMetadata getFlowCredentialsEmbeddingMetadata(String flowLuid);
  FlowConnectionsEmbeddingMetadata setFlowCredentialsEmbeddingMetadata(
      String flowLuid, CredentialsEmbeddingModeSetting shouldEmbedCredentialsSetting);
  List<FlowDataConnection> getFlowConnectionsAndSecrets(MaestroDocument maestroDocument);
}
