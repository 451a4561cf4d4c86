/*
 * Lists cube catalogs for selection in JSON through Jackson, with a prompt, the candidate
 * catalogs, the chosen catalog, its index, a sort direction and a search term.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.SortDirection;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CubeCatalogEnumerationPresModel extends BasePresentationModel {
  @JsonProperty("catalogListPrompt")
  public String catalogListPrompt;

  @JsonProperty("cubeCatalogs")
  public CubeCatalogPresModel[] possibleCatalogs;

  @JsonProperty("cubeCatalog")
  public CubeCatalogPresModel selectedCatalog;

  /**
   * A primitive int, so it is always written and reads 0 when unset; this class does not bound it
   * against the cubeCatalogs array.
   */
  @JsonProperty("selectedCatalogIndex")
  public int selectedCatalogIndex;

  @JsonProperty("sortOrder")
  public SortDirection sortDirection;

  @JsonProperty("catalogSearchTerm")
  public String searchTerm;

  public CubeCatalogEnumerationPresModel() {}
}
