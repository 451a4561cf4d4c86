/*
 * Bundle of publish options passed to DraftsService publish and publishAs. All fields are final
 * and set once by the constructor, with no setters.
 */
package com.vallalor.loom.floweditor.services.drafts;

public class PublishConfiguration {

  private final String description;
  private final String flowGraphImage;
  private final String svgThumbnail;
  /**
   * Read through shouldOverride(), not a get-prefixed getter, unlike the other fields.
   */
  private final boolean shouldOverride;
  private final CredentialsEmbedMode embedCredentialsMode;

  public PublishConfiguration(
      String description, String flowGraphImage, String svgThumbnail, boolean shouldOverride,
      CredentialsEmbedMode embedCredentialsMode) {
    this.description = description;
    this.flowGraphImage = flowGraphImage;
    this.svgThumbnail = svgThumbnail;
    this.shouldOverride = shouldOverride;
    this.embedCredentialsMode = embedCredentialsMode;
  }

  public String getDescription() {
    return description;
  }

  public String getFlowGraphImage() {
    return flowGraphImage;
  }

  public String getSvgThumbnail() {
    return svgThumbnail;
  }

  public boolean shouldOverride() {
    return shouldOverride;
  }

  public CredentialsEmbedMode getEmbedCredentialsMode() {
    return embedCredentialsMode;
  }
}
