package com.vallalor.loom.adp.suggestions.datastructures;

/**
 * Kinds of suggestion named in SuggestionFilter's enabled and disabled lists. WhiteRiver is the
 * fixed-width split suggestion.
 */
public enum SuggestionType {

   /**
    * None - default list of enabled suggestions
    */
   None,

   /**
    * NullColumn - A column where all present data (beyond the num valid rows) is NULL.
    */
   NullColumn,

   /**
    * Duplicated Rows - A complete row duplicated with one or more other rows.
    */
   DuplicatedRow,

   /**
    * FixedWidth - Split suggestions.
    */
   WhiteRiver,

   /**
    * FuzzyMatch - Suggestions about matching similar values in a field.
    */
   FuzzyMatch,

   /**
    * UniqueKey - Suggestions about keys.
    */
   UniqueKey,

   /**
    * Node - Suggestions about individual nodes.
    */
   Node,

   /**
    * All
    */
   All
}
