/*
 * Reports every flow as having no connections, with credentials Embedded and 123 as the last
 * field. Setting the embedding mode ignores the requested mode and returns the same answer.
 * Reading connections from a document gives an empty list.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.floweditor.services.connections.CredentialsEmbeddingModeSetting;
import com.vallalor.loom.floweditor.services.connections.FlowConnectionsEmbeddingMetadata;
import com.vallalor.loom.floweditor.services.connections.FlowConnectionsService;
import com.vallalor.loom.floweditor.services.connections.FlowDataConnection;

import java.util.ArrayList;
import java.util.List;

public class MockFlowConnectionsService implements FlowConnectionsService {

  @Override
  public FlowConnectionsEmbeddingMetadata getFlowCredentialsEmbeddingMetadata(String flowLuid) {
    return new FlowConnectionsEmbeddingMetadata(
      new ArrayList<>(),
      CredentialsEmbeddingModeSetting.Embedded,
      123L);
  }

  @Override
  public FlowConnectionsEmbeddingMetadata setFlowCredentialsEmbeddingMetadata(
    String flowLuid,
    CredentialsEmbeddingModeSetting shouldEmbedCreds) {
    // Each call builds a new result with a new list, so no state is kept between calls.
    return new FlowConnectionsEmbeddingMetadata(
      new ArrayList<>(),
      CredentialsEmbeddingModeSetting.Embedded,
      123L);
  }

  @Override
  public List<FlowDataConnection> getFlowConnectionsAndSecrets(MaestroDocument doc) {
    return new ArrayList<>();
  }
}
