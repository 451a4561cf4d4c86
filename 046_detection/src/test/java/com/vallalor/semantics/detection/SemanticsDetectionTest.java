/*
 * Tests role detection and value labelling by the local detection service singleton against its
 * built-in concepts. Fields are built from a name, a data type and sample strings, each sample
 * counted once. detect returns concepts mapped to scores, and the tests compare only the concept
 * uris. label maps each distinct sample to whether it belongs to a given concept.
 */
package com.vallalor.semantics.detection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import com.vallalor.semantics.api.contract.value.SemanticsValue;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Data-role detection over the built-in concepts that the local semantics service loads from its resources. */
class SemanticsDetectionTest {

  private static Field field(String name, DataType type, String... values) {
    // Each sample string becomes a distinct value with count 1; the field role is left null.
    List<DistinctValue> samples = Arrays.stream(values)
        .map(v -> new DistinctValue(new SemanticsValue(null, v, null, null), 1L))
        .collect(Collectors.toList());
    return new Field(name, type, null, samples);
  }

  private static Set<String> uris(Map<FieldConcept, Double> detected) {
    return detected.keySet().stream().map(fc -> fc.uri).collect(Collectors.toSet());
  }

  @Test
  void detectsRolesFromNameAndValues() {
    LocalSemanticsDetectionService service = LocalSemanticsDetectionService.INSTANCE;
    // Twelve built-in concepts are expected, so adding or removing a resource concept breaks this
    // count.
    assertEquals(12, service.listFieldConcepts().size());

    // name and values agree: the name-based score is kept
    Map<FieldConcept, Double> city = service.detect(field("Customer City", DataType.STRING, "Seattle", "Paris", "London", "Tokyo"));
    assertEquals(Set.of("global/geo/city"), uris(city));

    // an uninformative name: the reference values decide
    Map<FieldConcept, Double> country = service.detect(field("col1", DataType.STRING, "France", "Germany", "japan", "USA"));
    assertEquals(Set.of("global/geo/country"), uris(country));

    // value patterns decide for concepts that have them
    Map<FieldConcept, Double> email = service.detect(field("contact", DataType.STRING, "a@example.com", "b.c@example.org"));
    assertEquals(Set.of("global/contactInfo/email"), uris(email));
  }

  @Test
  void numericFieldsNeedANameMatch() {
    LocalSemanticsDetectionService service = LocalSemanticsDetectionService.INSTANCE;
    // Under a name that matches no postal-code concept, digit strings alone give null rather than
    // an empty map; the name "Zip" gives the postal-code role.
    assertNull(service.detect(field("amount", DataType.STRING, "98101", "10001")));
    assertEquals(Set.of("global/geo/postal_code"), uris(service.detect(field("Zip", DataType.STRING, "98101", "10001"))));
  }

  @Test
  void aDateFieldGetsNoRoleFromItsValues() {
    // A datetime sample carries an epoch-millisecond timestamp instead of a string. For such a
    // field detect returns an empty map, not the null seen for the unmatched string field.
    Field created = new Field("created", DataType.DATETIME, null,
        List.of(new DistinctValue(new SemanticsValue(null, null, 1700000000000L, null), 1L)));
    assertEquals(Map.of(), LocalSemanticsDetectionService.INSTANCE.detect(created));
  }

  @Test
  void labelsEachValue() {
    Map<Object, Boolean> labels = LocalSemanticsDetectionService.INSTANCE.label(
        field("st", DataType.STRING, "Washington", "Atlantis"), "global/geo/state");
    assertTrue(labels.get("Washington"));
    assertFalse(labels.get("Atlantis"));
  }

  @Test
  void labelsAValueListedTwiceOnce() {
    Map<Object, Boolean> labels = LocalSemanticsDetectionService.INSTANCE.label(
        field("st", DataType.STRING, "Washington", "Atlantis", "Washington"), "global/geo/state");
    // The repeated sample becomes a single map key, so the result has two entries, not three.
    assertEquals(Map.of("Washington", true, "Atlantis", false), labels);
  }
}
