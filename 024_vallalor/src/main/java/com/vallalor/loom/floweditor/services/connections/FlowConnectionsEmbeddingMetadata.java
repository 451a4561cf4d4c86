/*
 * The immutable result of reading or setting a flow's credential embedding mode: the document
 * connection luids reported for the flow, the embedding mode and the flow owner's numeric id. It
 * keeps the list reference passed in rather than a copy.
 */
package com.vallalor.loom.floweditor.services.connections;

import java.util.List;

public class FlowConnectionsEmbeddingMetadata {

  private final List<String> docConnectionLuids;
  private final CredentialsEmbeddingModeSetting credentialsEmbeddingModeSetting;
  private final long flowOwnerId;

  public FlowConnectionsEmbeddingMetadata(
      List<String> docConnectionLuids,
      CredentialsEmbeddingModeSetting shouldEmbedCredsSelection,
      long flowOwnerId) {
    this.docConnectionLuids = docConnectionLuids;
    this.credentialsEmbeddingModeSetting = shouldEmbedCredsSelection;
    this.flowOwnerId = flowOwnerId;
  }

  public List<String> getDocConnectionLuids() {
    return docConnectionLuids;
  }

  public CredentialsEmbeddingModeSetting getCredentialsEmbeddingModeSetting() {
    return credentialsEmbeddingModeSetting;
  }

  public long getFlowOwnerId() {
    return flowOwnerId;
  }
}
