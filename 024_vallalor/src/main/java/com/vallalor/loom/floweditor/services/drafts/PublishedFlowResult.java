/*
 * Pair returned by DraftsService publish and publishAs: the draft's metadata plus a publish URL
 * string, both fixed at construction.
 */
package com.vallalor.loom.floweditor.services.drafts;

public class PublishedFlowResult {

  private final DraftMetadata draftMetadata;
  private final String publishUrl;

  public PublishedFlowResult(DraftMetadata draftMetadata, String publishUrl) {
    this.draftMetadata = draftMetadata;
    this.publishUrl = publishUrl;
  }

  public DraftMetadata getDraftMetadata() {
    return draftMetadata;
  }

  public String getPublishUrl() {
    return publishUrl;
  }
}
