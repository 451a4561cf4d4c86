/*
 * Four scope values that a SuggestionFilter carries in suggestionScope.
 */
package com.vallalor.loom.adp.suggestions.datastructures;

public enum SuggestionScope {
  // no suggestions
  None,

  FIELD,

  NODE,

  ALL
}
