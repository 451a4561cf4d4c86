package com.vallalor.loom.crma.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CrmAnalyticsMetadataJsonFormat {
  @JsonProperty
  private CrmAnalyticsMetadataJsonFileFormat fileFormat;

  @JsonProperty
  private CrmAnalyticsMetadataJsonObjects[] objects;

  /**
   * Both arguments are stored as given, including null. The array is not copied, so later changes
   * by the caller show up in the serialized JSON.
   */
  public CrmAnalyticsMetadataJsonFormat(CrmAnalyticsMetadataJsonFileFormat fileFormat, CrmAnalyticsMetadataJsonObjects[] objects)
  {
    this.fileFormat = fileFormat;
    this.objects = objects;
  }

  /**
   * A class describing the format of a CrmAnalytics intermediate CSV upload.
   *
   * @return File format that describes the format of the intermediate CSV
   */
  public CrmAnalyticsMetadataJsonFileFormat getFileFormat()
  {
    return fileFormat;
  }

  /**
   * Returns an array of different data objects, each describing an individual dataset.
   *
   * @return An array of entries, each describing an individual dataset to be uploaded to CrmAnalytics
   */
  public CrmAnalyticsMetadataJsonObjects[] getObjects()
  {
    return objects;
  }
}
