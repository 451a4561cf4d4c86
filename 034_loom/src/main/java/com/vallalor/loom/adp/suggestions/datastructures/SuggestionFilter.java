/*
 * Jackson builds this from four optional JSON properties. Any of them may be absent and stay null,
 * so readers must null-check every field.
 */
package com.vallalor.loom.adp.suggestions.datastructures;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

public class SuggestionFilter {
  public final EnumSet<SuggestionType> enabledList;
  public final EnumSet<SuggestionType> disabledList;
  public final SuggestionScope suggestionScope;

  public final Set<String> adpSuggestionFlags;

  @JsonCreator
  public SuggestionFilter(
      @JsonProperty("enabledList") @Nullable EnumSet<SuggestionType> enabledList,
      @JsonProperty("disabledList") @Nullable EnumSet<SuggestionType> disabledList,
      @JsonProperty("suggestionScope") @Nullable SuggestionScope suggestionScope,
      @JsonProperty("adpSuggestionFlags") @Nullable Set<String> adpSuggestionFlags) {
    this.enabledList = enabledList;
    this.disabledList = disabledList;
    this.suggestionScope = suggestionScope;
    this.adpSuggestionFlags = adpSuggestionFlags;
  }
}
