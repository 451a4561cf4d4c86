/*
 * Lists cubes for selection in JSON through Jackson, with a prompt, metadata categories, the
 * category and direction used for sorting, the candidate and chosen cubes, the chosen index and a
 * search term.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.CubeMetadataCategory;
import com.vallalor.loom.nativeapi.enums.SortDirection;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CubeEnumerationPresModel extends BasePresentationModel {
  @JsonProperty("cubeListPrompt")
  public String cubeListPrompt;

  @JsonProperty("cubeMetadataCategories")
  public CubeMetadataCategory[] metadataCategories;

  @JsonProperty("cubeMetadataCategory")
  public CubeMetadataCategory sortMetadataCategory;

  @JsonProperty("sortOrder")
  public SortDirection sortDirection;

  @JsonProperty("cubes")
  public CubePresModel[] possibleCubes;

  @JsonProperty("cube")
  public CubePresModel selectedCube;

  /**
   * Always written, defaulting to 0; this class does not bound it against cubes, and selectedCube
   * is a separate field that this class does not keep in step with it.
   */
  @JsonProperty("selectedCubeIndex")
  public int selectedCubeIndex;

  @JsonProperty("cubeSearchTerm")
  public String searchTerm;

  public CubeEnumerationPresModel() {}
}
