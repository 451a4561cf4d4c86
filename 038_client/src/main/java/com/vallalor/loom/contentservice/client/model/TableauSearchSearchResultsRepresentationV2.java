/*
 * Holds a search result for JSON exchange through Jackson: the search terms, filter and sort as
 * plain strings, a page of hits, a personalized flag and a list of drafts. Each property has a
 * chaining setter returning this, an annotated getter and a plain setter. The drafts list starts
 * null and is created on the first addDraftsItem call. equals, hashCode and toString all cover the
 * same six fields.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Fixes the order in which Jackson writes the six properties, independent of field or method order
 * in the class.
 */
@JsonPropertyOrder(value = {
  "terms",
  "filter",
  "sort",
  "hits",
  "personalized",
  "drafts"
})
public class TableauSearchSearchResultsRepresentationV2 {
  public static final String JSON_PROPERTY_TERMS = "terms";
  private String terms;

  public static final String JSON_PROPERTY_FILTER = "filter";
  private String filter;

  public static final String JSON_PROPERTY_SORT = "sort";
  private String sort;

  public static final String JSON_PROPERTY_HITS = "hits";
  private TableauSearchPageOfTableauSearchContentResponse hits;

  public static final String JSON_PROPERTY_PERSONALIZED = "personalized";
  // A Boolean rather than a boolean, so it has three states: true, false, and null when the flag
  // was never set or was absent in the JSON.
  private Boolean personalized;

  public static final String JSON_PROPERTY_DRAFTS = "drafts";
  // Null until set or first added to, so an unset drafts list is distinct from an empty one in
  // equals.
  private List<AffinityDraft> drafts = null;


  public TableauSearchSearchResultsRepresentationV2 terms(String terms) {
    
    this.terms = terms;
    return this;
  }

   /**
   * Get terms
   * @return terms
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_TERMS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getTerms() {
    return terms;
  }


  public void setTerms(String terms) {
    this.terms = terms;
  }

  public TableauSearchSearchResultsRepresentationV2 filter(String filter) {
    
    this.filter = filter;
    return this;
  }

   /**
   * Get filter
   * @return filter
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_FILTER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getFilter() {
    return filter;
  }


  public void setFilter(String filter) {
    this.filter = filter;
  }

  public TableauSearchSearchResultsRepresentationV2 sort(String sort) {
    
    this.sort = sort;
    return this;
  }

   /**
   * Get sort
   * @return sort
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_SORT)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getSort() {
    return sort;
  }


  public void setSort(String sort) {
    this.sort = sort;
  }

  public TableauSearchSearchResultsRepresentationV2 hits(TableauSearchPageOfTableauSearchContentResponse hits) {
    
    this.hits = hits;
    return this;
  }

   /**
   * Get hits
   * @return hits
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_HITS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public TableauSearchPageOfTableauSearchContentResponse getHits() {
    return hits;
  }


  public void setHits(TableauSearchPageOfTableauSearchContentResponse hits) {
    this.hits = hits;
  }

  public TableauSearchSearchResultsRepresentationV2 personalized(Boolean personalized) {
    
    this.personalized = personalized;
    return this;
  }

   /**
   * Get personalized
   * @return personalized
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_PERSONALIZED)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Boolean getPersonalized() {
    return personalized;
  }


  public void setPersonalized(Boolean personalized) {
    this.personalized = personalized;
  }

  // Stores the caller's list by reference; addDraftsItem then appends to that same list.
  public TableauSearchSearchResultsRepresentationV2 drafts(List<AffinityDraft> drafts) {
    
    this.drafts = drafts;
    return this;
  }

  // Creates an ArrayList on first use, so adding after construction works without setting a list
  // first.
  public TableauSearchSearchResultsRepresentationV2 addDraftsItem(AffinityDraft draftsItem) {
    if (this.drafts == null) {
      this.drafts = new ArrayList<AffinityDraft>();
    }
    this.drafts.add(draftsItem);
    return this;
  }

   /**
   * Get drafts
   * @return drafts
  **/
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_DRAFTS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public List<AffinityDraft> getDrafts() {
    // Returns the internal list, not a copy; edits through it change this object.
    return drafts;
  }


  public void setDrafts(List<AffinityDraft> drafts) {
    this.drafts = drafts;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check makes subclass instances never equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TableauSearchSearchResultsRepresentationV2 tableauSearchSearchResultsRepresentationV2 = (TableauSearchSearchResultsRepresentationV2) o;
    // All six fields must match; null equals null, and list fields compare element by element in
    // order.
    return Objects.equals(this.terms, tableauSearchSearchResultsRepresentationV2.terms) &&
        Objects.equals(this.filter, tableauSearchSearchResultsRepresentationV2.filter) &&
        Objects.equals(this.sort, tableauSearchSearchResultsRepresentationV2.sort) &&
        Objects.equals(this.hits, tableauSearchSearchResultsRepresentationV2.hits) &&
        Objects.equals(this.personalized, tableauSearchSearchResultsRepresentationV2.personalized) &&
        Objects.equals(this.drafts, tableauSearchSearchResultsRepresentationV2.drafts);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals so that equal objects hash alike.
    return Objects.hash(terms, filter, sort, hits, personalized, drafts);
  }

  @Override
  public String toString() {
    // Produces one four-space-indented line per field inside a class-named block.
    StringBuilder sb = new StringBuilder();
    sb.append("class TableauSearchSearchResultsRepresentationV2 {\n");
    sb.append("    terms: ").append(toIndentedString(terms)).append("\n");
    sb.append("    filter: ").append(toIndentedString(filter)).append("\n");
    sb.append("    sort: ").append(toIndentedString(sort)).append("\n");
    sb.append("    hits: ").append(toIndentedString(hits)).append("\n");
    sb.append("    personalized: ").append(toIndentedString(personalized)).append("\n");
    sb.append("    drafts: ").append(toIndentedString(drafts)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null fields print as the text null.
    if (o == null) {
      return "null";
    }
    // Shifts each following line of a nested value's text right by four spaces, so "a\nb" becomes
    // "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
