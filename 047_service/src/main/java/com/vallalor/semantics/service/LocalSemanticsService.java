/*
 * Keeps an in-memory catalogue of field concepts keyed by uri and answers listing, counting,
 * editing and matching requests against it. The static INSTANCE loads its concepts from classpath
 * resources: a JSON file of field concepts, a pipe-delimited heuristics file whose patterns are
 * attached to geographic concepts, and one pipe-delimited file of names per geographic concept,
 * grouped into value concepts. Once INSTANCE exists, SEMANTICS_DOMAINS is built from it as a set
 * of lowercased names per concept, and insert and update refresh that set. Matching scores user
 * values against a concept by the regular expressions in its valuesCharacteristics or, when it has
 * none, by lookup in its domain set, weighting each value by its frequency; matchField repeats
 * this for each global concept that passes the request's filter.
 */
package com.vallalor.semantics.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;
import com.vallalor.semantics.api.contract.matchService.FieldMatch;
import com.vallalor.semantics.api.contract.matchService.FieldMatchIncludes;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.contract.matchService.MatchFieldResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponseIncludes;
import com.vallalor.semantics.api.contract.matchService.ValueMatch;
import com.vallalor.semantics.api.contract.matchService.ValueMatchIncludes;
import com.vallalor.semantics.api.contract.name.Name;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import com.vallalor.semantics.api.contract.value.SemanticsValue;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ValueConceptFilter;
import com.vallalor.semantics.api.service.ISemanticsService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Instances made with the public constructor start with an empty concept map, while
 * SEMANTICS_DOMAINS is static and shared, so every instance's inserts and updates write into the
 * same domain sets that matchValues reads.
 */
public class LocalSemanticsService implements ISemanticsService {
  /**
   * Keyed by field concept uri; init replaces this map with the one read from fieldConcepts.json,
   * so only the private constructor fills it.
   */
  private Map<String, FieldConcept> fieldConceptMap = new ConcurrentHashMap<>();
  private String uuid;

  /**
   * Static fields initialise in declaration order, so this must stay above SEMANTICS_DOMAINS:
   * loadDomainValues reads INSTANCE and would find it null otherwise.
   */
  public final static ISemanticsService INSTANCE = new LocalSemanticsService();

  /** Load all value concepts for all field concepts into giant domains for matching purpose
   * */
  private static Map<String, Set<String>> loadDomainValues() {
    Map<String, Set<String>> domains = new ConcurrentHashMap<>();
    ListFieldConceptsRequest listFieldConceptsRequest = new ListFieldConceptsRequest(null, null, null);
    // Lists every concept with a null filter and no size limit, then asks listValueConcepts for
    // each concept's own uri, so a domain holds only the lowercased names of its value concepts;
    // unlike addDomainValues, the values themselves are not added here.
    for (FieldConcept fc : INSTANCE.listFieldConcepts(listFieldConceptsRequest).fieldConcepts) {
        Set<String> values = new HashSet<>();
        ListValueConceptsRequest listValueConceptsRequest =
            new ListValueConceptsRequest(
                new ValueConceptFilter(ImmutableList.of(fc.uri), null, null, null), null, null);
        List<ValueConcept> valueConcepts = INSTANCE.listValueConcepts(listValueConceptsRequest).valueConcepts;
        for (ValueConcept vc : valueConcepts) {
            for (Name name : vc.names) {
                values.add(name.name.toLowerCase());
            }
        }
        domains.put(fc.uri, values);
    }
    return domains;
  }
  /**
   * Maps each field concept uri to the lowercased strings that count as a match in matchValues
   * when the concept has no value patterns; insert and update replace entries, so this is shared
   * mutable state.
   */
  public static Map<String, Set<String>> SEMANTICS_DOMAINS = loadDomainValues();

  public LocalSemanticsService(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Only this constructor runs init, so INSTANCE is the only instance preloaded from the resource
   * files.
   */
  private LocalSemanticsService() {
    init();
  }

  private void init(){
    ObjectMapper mapper = new ObjectMapper();
    // An IOException ends loading here after printing its stack trace, leaving the map with
    // whatever was read so far; errors inside loadGeoConceptValues are caught there, so one
    // failing geo file does not stop the others.
    try {
      // load base semantics file
      this.fieldConceptMap = mapper.readValue(
              this.getClass().getClassLoader().getResourceAsStream("fieldConcepts.json"),
              new TypeReference<Map<String, FieldConcept>>(){});

      // load base heuristics file
      CSVParser heuristicsRecords = CSVParser.parse(this.getClass().getClassLoader().getResourceAsStream("Heuristics.csv"), StandardCharsets.UTF_8,
              CSVFormat.newFormat('|').withHeader());
      // Rows are dispatched on their Level column and a Level not listed below is ignored. Each
      // target uri must exist in the JSON with a non-null nameCharacteristics.pattern whose
      // regexps list accepts additions. Both country levels feed the same concept.
      for (CSVRecord record : heuristicsRecords) {
        // get name of the field
        String level = record.get("Level");
        // get heuristic pattern
        String pattern = record.get("Pattern");
        // add pattern
        switch (level) {
          // Patterns are added to nameCharacteristics; matchValues reads valuesCharacteristics, so
          // these patterns do not change value matching.
          case "[Airport].[Name]":
            this.fieldConceptMap.get("global/geo/airport").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[AreaCode].[Name]":
            this.fieldConceptMap.get("global/geo/area_code").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[City].[Name]":
            this.fieldConceptMap.get("global/geo/city").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[CMSA].[Name]":
            this.fieldConceptMap.get("global/geo/CBSA_MSA").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[Congress].[Name]":
            this.fieldConceptMap.get("global/geo/congress_district").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[Country].[ISO3166_2]":
            this.fieldConceptMap.get("global/geo/country").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[Country].[Name]":
            this.fieldConceptMap.get("global/geo/country").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[County].[Name]":
            this.fieldConceptMap.get("global/geo/county").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[NUTS].[Name]":
            this.fieldConceptMap.get("global/geo/NUTS").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[ZipCode].[Name]":
            this.fieldConceptMap.get("global/geo/postal_code").nameCharacteristics.pattern.regexps.add(pattern);
            break;
          case "[State].[Name]":
            this.fieldConceptMap.get("global/geo/state").nameCharacteristics.pattern.regexps.add(pattern);
            break;
        }
      }
      heuristicsRecords.close();
      // load base field concept values
      this.loadGeoConceptValues(
              "Ordered_AirportSynonyms.csv", "global/geo/airport", fieldConceptMap, true, "ParentID");
      // Files loaded with hasLocale false have no Locale or IsDisplayName columns and group rows
      // by ID; the Ordered_ files group by ParentID and carry a locale per name.
      this.loadGeoConceptValues(
              "AreaCode.csv", "global/geo/area_code", fieldConceptMap, false, "ID");
      this.loadGeoConceptValues(
              "Ordered_CitySynonyms.csv", "global/geo/city", fieldConceptMap, true, "ParentID");
      this.loadGeoConceptValues(
              "Ordered_CMSASynonyms.csv", "global/geo/CBSA_MSA", fieldConceptMap, true, "ParentID");
      this.loadGeoConceptValues(
              "Ordered_CongressSynonyms.csv", "global/geo/congress_district", fieldConceptMap, true, "ParentID");
      this.loadGeoConceptValues(
              "Ordered_CountrySynonyms.csv", "global/geo/country", fieldConceptMap, true, "ParentID");
      this.loadGeoConceptValues(
              "Ordered_CountySynonyms.csv", "global/geo/county", fieldConceptMap, true, "ParentID");
      this.loadGeoConceptValues(
              "Ordered_NUTSSynonyms.csv", "global/geo/NUTS", fieldConceptMap, true, "ParentID");
      this.loadGeoConceptValues(
              "ZipCode.csv", "global/geo/postal_code", fieldConceptMap, false, "ID");
      this.loadGeoConceptValues(
              "Ordered_StateSynonyms.csv", "global/geo/state", fieldConceptMap, true, "ParentID");


    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  /**
   * Turns a pipe-delimited file into value concepts for one field concept by grouping consecutive
   * rows that share the id column; each row contributes one Name with weight 1.0. Rows must be
   * sorted so that an id's rows are adjacent, since a repeated id further down becomes a separate
   * value concept. Example: ids A, A, B give concept A with two names, added when B is reached,
   * and concept B with one name, added after the loop.
   */
  private void loadGeoConceptValues(String fileName, String fieldConceptId, Map<String, FieldConcept> fieldConceptMap, boolean hasLocale, String idNameInFile){
    try {
      CSVParser geoRecords = CSVParser.parse(this.getClass().getClassLoader().getResourceAsStream(fileName), StandardCharsets.UTF_8,
              CSVFormat.newFormat('|').withHeader());
      String lastSeenParentId = null;
      String currentParentId = null;
      ValueConcept lastSeenValueConcept = null;
      List<Name> currentNames = new ArrayList<>();
      for (CSVRecord record : geoRecords) {
        // get points of interest
        // parent id
        currentParentId = record.get(idNameInFile);
        // The first row seeds the id, so it never closes an empty group.
        if (lastSeenParentId == null) lastSeenParentId = currentParentId;
        // mapcode
        record.get("MapCode");

        // locale (assume displayname is true
        String locale = (hasLocale)? record.get("Locale") : "None";
        // Without locale columns every name gets locale None and is marked primary, since
        // isPrimary then defaults to 1.
        String isPrimary =(hasLocale) ? record.get("IsDisplayName") : "1";

        // name
        String name = record.get("Name");
        // a new parent id closes the value concept collected so far
        if (!currentParentId.equals(lastSeenParentId) && currentNames.size() != 0) {
            // The closed concept takes the id of the group collected so far, not the current row's
            // id.
            lastSeenValueConcept = new ValueConcept(lastSeenParentId, fieldConceptId, currentNames, null);
            fieldConceptMap.get(fieldConceptId).valueSource.valueConcepts.add(lastSeenValueConcept);
            lastSeenParentId = currentParentId;
            currentNames = new ArrayList<>();
        }
        currentNames.add(new Name(locale, name, 1.0, isPrimary.equals("1")));
      }
      // Adds the last open group, whose id is the final row's; an empty file leaves
      // lastSeenParentId null and adds nothing.
      if (lastSeenParentId != null){
        lastSeenValueConcept = new ValueConcept(currentParentId, fieldConceptId, currentNames, null);
        fieldConceptMap.get(fieldConceptId).valueSource.valueConcepts.add(lastSeenValueConcept);
      }
      geoRecords.close();

    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  /**
   * Builds one value concept per row of a comma-separated file, with ids 0, 1, 2 and so on in row
   * order and a single primary en_US name read from the given column.
   */
  private void loadCustomFieldConceptValues(String fileName, String fieldConceptId, Map<String, FieldConcept> fieldConceptMap, String fieldNameInFile){
    try {
      CSVParser customRecords = CSVParser.parse(this.getClass().getClassLoader().getResourceAsStream(fileName), StandardCharsets.UTF_8,
              CSVFormat.newFormat(',').withHeader());
      int id = 0;
      for (CSVRecord record : customRecords) {
        String valueConceptId = String.valueOf(id);
        id++;
        String nameString = record.get(fieldNameInFile);
        Name name = new Name("en_US", nameString, 1.0, true);
        List<Name> names = ImmutableList.of(name);
        ValueConcept valueConcept = new ValueConcept(valueConceptId, fieldConceptId, names, null);
        fieldConceptMap.get(fieldConceptId).valueSource.valueConcepts.add(valueConcept);
      }
    } catch (IOException ioe){
      ioe.printStackTrace();
    }
  }

  @Override
  public ListFieldConceptsResponse listFieldConcepts(ListFieldConceptsRequest listFieldConceptsRequest) {
    // A missing responseSize means no limit. Without a filter every concept is returned; with one,
    // only concepts whose uri appears in its fieldConceptUris, in the map's iteration order and
    // truncated to responseSize.
    Long responseSize;
    if (listFieldConceptsRequest.responseSize != null){
      responseSize = listFieldConceptsRequest.responseSize;
    } else {
      responseSize = Long.MAX_VALUE;
    }

    List<FieldConcept> fieldConcepts;
    if (listFieldConceptsRequest.fieldConceptFilter == null)
      fieldConcepts =  fieldConceptMap.values().stream().limit(responseSize).collect(Collectors.toList());
    else
      fieldConcepts =  fieldConceptMap.values().stream().filter(f -> listFieldConceptsRequest.fieldConceptFilter.fieldConceptUris.contains(f.uri))
              .limit(responseSize).collect(Collectors.toList());;

    return new ListFieldConceptsResponse(fieldConcepts);
  }


  /**
   * Sampling requests get sampleValues when they are set, and also when there is no value source,
   * in which case the result is whatever sampleValues holds, possibly null. Other requests get the
   * value source's list, or an empty list when there is none.
   */
  private List<ValueConcept> getValueConcepts(FieldConcept fc, boolean isSampling) {
    // sampling requests use the sample values if present or if there is no value source
    if (isSampling && (fc.sampleValues != null || fc.valueSource == null)) {
      return fc.sampleValues;
    }
    return fc.valueSource == null ? ImmutableList.<ValueConcept>of() : fc.valueSource.valueConcepts;
  }

  @Override
  public ListValueConceptsResponse listValueConcepts(ListValueConceptsRequest listValueConceptsRequest) {
    Long responseSize;
    if (listValueConceptsRequest.responseSize != null){
      responseSize = listValueConceptsRequest.responseSize;
    } else {
      responseSize = Long.MAX_VALUE;
    }
    // The filter and its uri list are dereferenced, so a request must carry both. The limit
    // applies per concept and then to the merged stream: responseSize 2 with matched concepts
    // holding 3 and 5 values takes 2 from each, then keeps the first 2 of those 4.
    return new ListValueConceptsResponse(
            this.fieldConceptMap.values().stream()
                    .filter(fc -> listValueConceptsRequest.valueConceptFilter.fieldConceptUris.contains(fc.uri))
                    .map(fc -> getValueConcepts(fc, listValueConceptsRequest.isSamplingRequest).stream().limit(responseSize))
                    .flatMap(s -> s)
                    .limit(responseSize)
                    .collect(Collectors.toList()));
  }

  public CountValueConceptsResponse countValueConcepts(CountValueConceptsRequest countValueConceptsRequest){
    // Counts through the non-sampling path, so sample values are never counted and no responseSize
    // is consulted; a concept without a value source adds 0.
    return new CountValueConceptsResponse(this.fieldConceptMap.values().stream()
            .filter(fc -> countValueConceptsRequest.valueConceptFilter.fieldConceptUris.contains(fc.uri))
            .mapToInt(fc -> getValueConcepts(fc, false).size())
            .sum());
  }

  /** add domain for a new or updated field concept */
  private void addDomainValues(FieldConcept fieldConcept){
    // Values are converted with the concept's first data type, so a concept with a value source
    // needs a non-empty dataTypes list. With no value source an empty set is stored, and domain
    // matching then scores every value 0.
    Set<String> values = new HashSet<>();
    if (fieldConcept.valueSource != null) {
        DataType datatype = fieldConcept.dataTypes.get(0);
        values.addAll(getDomainValueStrings(fieldConcept.valueSource.valueConcepts, datatype));
    }
    // put replaces any earlier set for this uri, so an update drops strings no longer present in
    // the concept.
    SEMANTICS_DOMAINS.put(fieldConcept.uri, values);
  }

  public InsertFieldConceptResponse insertFieldConcept(InsertFieldConceptRequest insertFieldConceptRequest){
    FieldConcept fieldConcept = insertFieldConceptRequest.fieldConcept;
    // No existence check: a stored concept with the same uri is overwritten, so insert also acts
    // as an upsert.
    this.fieldConceptMap.put(fieldConcept.uri, fieldConcept);
    addDomainValues(fieldConcept);
    return new InsertFieldConceptResponse(fieldConcept);
  }

  public UpdateFieldConceptResponse updateFieldConcept(UpdateFieldConceptRequest updateFieldConceptRequest){
    FieldConcept fieldConcept = updateFieldConceptRequest.fieldConcept;
    // Throws IllegalStateException when the uri is unknown, before the map or the domains change.
    Preconditions.checkState(this.fieldConceptMap.containsKey(fieldConcept.uri),
                                "UpdateFieldConcept expects an existing FieldConcept, use InsertFieldConcept if adding a new one ");
    this.fieldConceptMap.put(fieldConcept.uri, fieldConcept);
    addDomainValues(fieldConcept);
    // The stored concept is the request's object unchanged; only the returned copy has its last
    // constructor argument set to null.
    FieldConcept newFieldConcept = new FieldConcept(
            fieldConcept.uri,
            fieldConcept.objectConceptUri,
            fieldConcept.name,
            fieldConcept.nameCharacteristics,
            fieldConcept.description,
            fieldConcept.parentFieldConceptUri,
            fieldConcept.dataTypes,
            fieldConcept.fieldRoles,
            fieldConcept.defaultFormats,
            fieldConcept.valuesCharacteristics,
            fieldConcept.ownerId,
            fieldConcept.createdAt,
            fieldConcept.updatedAt,
            null);
    return new UpdateFieldConceptResponse(newFieldConcept);
  }

  public DeleteResponse deleteFieldConcept(DeleteFieldConceptRequest deleteFieldConceptRequest){
    FieldConcept fieldConcept = deleteFieldConceptRequest.fieldConcept;
    // Reports true only if a concept with that uri was present.
    FieldConcept removed = this.fieldConceptMap.remove(fieldConcept.uri);
    return new DeleteResponse(removed != null);
  }

  public MatchFieldResponse matchField(MatchFieldRequest matchFieldRequest) {
    FieldMatchIncludes fieldMatchIncludes = matchFieldRequest.fieldMatchIncludes;
    List<FieldMatch> fieldMatches = new ArrayList<>();
    // Only concepts whose uri starts with global are scored, and a null filter or null uri list
    // admits all of them. One FieldMatch is produced per admitted concept, in map iteration order,
    // with no threshold or sorting; fieldMatchIncludes is read for each concept, so it must be
    // non-null.
    for (FieldConcept fc : fieldConceptMap.values()) {
      // Filter the value concepts with fieldConceptUri
      if (fc.uri.startsWith("global")
              && (matchFieldRequest.fieldConceptFilter == null
              || matchFieldRequest.fieldConceptFilter.fieldConceptUris == null
              || matchFieldRequest.fieldConceptFilter.fieldConceptUris.contains(fc.uri))) {
          FieldConcept fieldConcept = null;
          // The concept itself is attached only when requested; its uri and score are always
          // returned.
          if (fieldMatchIncludes.includeFieldConcepts) {
              fieldConcept = fc;
          }
          MatchValuesResponseIncludes matchValuesResponseIncludes = new MatchValuesResponseIncludes(matchFieldRequest.fieldMatchIncludes.includeValueMatches,
                                                                                                    new ValueMatchIncludes(false));
          // The field's sample values are scored against each concept through matchValues, which
          // also decides whether per-value matches come back.
          MatchValuesRequest matchValuesRequest = new MatchValuesRequest(matchFieldRequest.field.sampleValues,
                                                                          fc.uri,
                                                                          matchValuesResponseIncludes,
                                                                          null);
          MatchValuesResponse matchValuesResponse = matchValues(matchValuesRequest);
          FieldMatch fieldMatch = new FieldMatch(fc.uri,
                                                  matchValuesResponse.averageMatchWeight,
                                                  fieldConcept,
                                                  matchValuesResponse.matches);
          fieldMatches.add(fieldMatch);
      }
    }
    return new MatchFieldResponse(fieldMatches);
  }

  /** Helper function to strip domain values to string values * */
  private Set<String> getDomainValueStrings(List<ValueConcept> valueConcepts, DataType dataType) {
    // Collects lowercased strings for each concept's value, when it converts to a non-null string
    // under the given type, and for each of its names.
    Set<String> values = new HashSet<>();
    for (ValueConcept vc : valueConcepts) {
        if (vc.value != null) {
            String value = getStringFromSemanticsValue(vc.value, dataType);
            if (value != null)
                values.add(value.toLowerCase());
        }
        for (Name name : vc.names) {
            values.add(name.name.toLowerCase());
        }
    }
    return values;
  }

  public MatchValuesResponse matchValues(MatchValuesRequest matchValuesRequest){
    // checkNotNull throws NullPointerException for a missing uri or an unknown concept.
    Preconditions.checkNotNull(matchValuesRequest.fieldConceptUri,"Must provide a FieldConceptUri for matching values.");
    FieldConcept fieldConcept = fieldConceptMap.get(matchValuesRequest.fieldConceptUri);
    Preconditions.checkNotNull(fieldConcept, "Must use an existing FieldConcept for matching values.");
    List<DistinctValue> distinctValues = matchValuesRequest.distinctValues;
    // No values gives a weight of 0.0 and, if matches were requested, an empty list rather than
    // null.
    if (distinctValues == null || distinctValues.size() == 0) {
        return new MatchValuesResponse(0.0, matchValuesRequest.matchValuesResponseIncludes.includeValueMatches? ImmutableList.of() : null);
    }
    // The data type comes from the first value only and is used to convert all of them, so a value
    // of another kind converts to null and counts as unmatched. Example: if the first value is the
    // number 3.0, the type is INT and a later string value yields null.
    DataType dataType = findDataTypeFromSemanticsValue(distinctValues.get(0).getValue());
    // create list of value matches if necessary
    List<ValueMatch> valueMatches = new ArrayList<>();
    double matchScore = 0.0;
    // The summed frequencies are the denominator in both branches below.
    long userValueTotalCount = distinctValues.stream()
            .map(dv -> dv.getFrequency())
            .reduce(0L, Long::sum);
    // An absent or empty pattern list in valuesCharacteristics sends matching to the domain set
    // instead.
    if (fieldConcept.valuesCharacteristics == null || fieldConcept.valuesCharacteristics.pattern == null
            || fieldConcept.valuesCharacteristics.pattern.regexps == null || fieldConcept.valuesCharacteristics.pattern.regexps.size() == 0){
      // matching with heuristics is not available, just use domain values as conditional matching counts
        valueMatches = distinctValues.stream()
                        .map(dv -> {
                            String valueString = getStringFromSemanticsValue(dv.getValue(), dataType);
                            // Domain strings are stored lowercased, so the value is lowercased
                            // before lookup; the concept's uri must have an entry in
                            // SEMANTICS_DOMAINS.
                            boolean match = valueString != null && SEMANTICS_DOMAINS.get(fieldConcept.uri).contains(valueString.toLowerCase());
                            return new ValueMatch(dv.getValue(), match? 1.0 : 0., null, null, fieldConcept.uri);
                        })
                        .collect(Collectors.toList());
        double totalScore = 0.0;
        for (int i = 0; i < valueMatches.size(); i++) {
            // valueMatches was built in the same order as distinctValues, so index i pairs each
            // weight with its own frequency.
            totalScore += valueMatches.get(i).weight * distinctValues.get(i).getFrequency();
        }
        // Each value's weight counts as often as its frequency, like the summed frequencies it is
        // divided by. For example, "a" with frequency 3 that matches and "b" with frequency 1 that
        // does not give 3.0 / 4 = 0.75. A frequency total of 0 gives NaN.
        double averageMatchWeight =  totalScore / userValueTotalCount;
        return new MatchValuesResponse(averageMatchWeight, matchValuesRequest.matchValuesResponseIncludes.includeValueMatches? valueMatches : null);
    } else {
      // matching with heuristics: do heuristic matching with each pattern
      // get a list of compiled patterns
      List<Pattern> regexPatterns = fieldConcept.valuesCharacteristics.pattern.regexps.stream()
              .map(p -> Pattern.compile(p, Pattern.CASE_INSENSITIVE)).collect(Collectors.toList());
      // match each value from user against the patterns
      for (DistinctValue distinctValue : distinctValues) {
        // find() accepts a match anywhere in the string, and the patterns were compiled
        // case-insensitive. A value counts with its frequency if any pattern matches it.
        String valueString = getStringFromSemanticsValue(distinctValue.getValue(), dataType);
        boolean matched = valueString != null
                && regexPatterns.stream().anyMatch(pattern -> pattern.matcher(valueString).find());
        ValueMatch valueMatch;
        // update match score
        if (matched) {
          // Example: with the single pattern ^\d{5}$, 12345 with frequency 2 and abc with
          // frequency 2 give matchScore 2 and a weight of 2 / 4 = 0.5.
          matchScore += distinctValue.getFrequency();
          valueMatch = new ValueMatch(distinctValue.getValue(), 1.0, null, null, fieldConcept.uri);
        } else {
          valueMatch = new ValueMatch(distinctValue.getValue(), 0.0, null, null, fieldConcept.uri);
        }
        valueMatches.add(valueMatch);
      }
      // if pattern matching is possible, average match should be normalized against the total # of user values
      double averageMatchWeight = matchScore / userValueTotalCount;
      return new MatchValuesResponse(averageMatchWeight, matchValuesRequest.matchValuesResponseIncludes.includeValueMatches? valueMatches : null);
    }
  }

  /**
   * Checks kinds in a fixed order, string, time, number, boolean, and returns the first one
   * present. A number is INT when it equals its rounded value: 42.0 gives INT, 42.5 gives FLOAT,
   * and 1e20 gives FLOAT because Math.round clamps to Long.MAX_VALUE.
   */
  private DataType findDataTypeFromSemanticsValue(SemanticsValue value){
    Preconditions.checkNotNull(value, "SemanticsValue should not be null");
    if (value.getStringValue() != null) return DataType.STRING;
    if (value.getTimeValue() != null) return DataType.DATETIME;
    if (value.getNumberValue() != null) {
      double number = value.getNumberValue();
      if (value.getNumberValue() == Math.round(number)) return DataType.INT;
      else return DataType.FLOAT;
    }
    if (value.isBoolValue()) return DataType.BOOL;
    return DataType.DATA_TYPE_UNSPECIFIED;
  }

  /** Dump a SemanticsValue to the corresponding string representation according to its underlying DataType
   * */
  private String getStringFromSemanticsValue(SemanticsValue value, DataType dataType){
    if (value == null) return null;
    switch(dataType){
      case STRING:
      // BOOL reads the string value too, so a value with only a boolean set converts to null.
      case BOOL:
        // if SemanticsValue is supposed to be STRING, we should have a String in it
        if (value.getStringValue() == null) return null;
        return String.valueOf(value.getStringValue());
      case INT:
        // if SemanticsValue is supposed to be INT or DATE/DATETIME, we should have a number in it
      case DATE:
      // DATE and DATETIME are read from the number value, so a value carrying only a time value
      // converts to null.
      case DATETIME:
        if (value.getNumberValue() == null) return null;
        // Rounds to the nearest whole number, so 2.6 becomes 3 and matches a domain entry stored
        // as 3.
        return String.valueOf(Math.round((double) value.getNumberValue()));
      case FLOAT:
        if (value.getNumberValue() == null ) return null;
        // Uses the number's own string form, which keeps a trailing .0, so 3.0 under FLOAT gives
        // 3.0 and not 3.
        return String.valueOf(value.getNumberValue());
      default:
        // Any other type, including DATA_TYPE_UNSPECIFIED, converts to null, so such values never
        // match.
        return null;
    }
  }
}
