/*
 * Holds one download URL, set at construction and read through a getter with no setter.
 */
package com.vallalor.loom.floweditor.services.drafts;

public class GetDownloadUrlResult {

  private String downloadUrl;

  public GetDownloadUrlResult(String url) {
    this.downloadUrl = url;
  }

  public String getDownloadUrl() {
    return this.downloadUrl;
  }
}
