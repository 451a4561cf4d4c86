/*
 * Describes one table entry for display in JSON through Jackson: name, caption, tooltip, sort key,
 * pill icon, enabled state and ranking.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.TablePillIcon;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionTableInfoPresModel extends BasePresentationModel {
  @JsonProperty("tableName")
  public String name;

  @JsonProperty("tableCaption")
  public String caption;

  @JsonProperty("tableTooltip")
  public String tooltip;

  /**
   * Sort key and ranking are strings, so any ordering by them is lexical unless a consumer parses
   * them.
   */
  @JsonProperty("tableSortkey")
  public String sortKey;

  @JsonProperty("tablePillIconType")
  public TablePillIcon iconEnum;

  /**
   * Always written, as false when unset, because it is primitive.
   */
  @JsonProperty("isEnabled")
  public boolean isEnabled;

  @JsonProperty("tableRanking")
  public String ranking;

  public ConnectionTableInfoPresModel() {}
}
