package com.vallalor.loom.lang.backend;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.CollationBasedComparator;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntityBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RemapEntityUtils {
  /**
   * The purpose of this method is to determine if two remap entities (a consumer and a producer)
   * can be "merged" into a single remap entity.
   *
   * Remap entities that conditionally remap values (i.e. ones for which getConditions() returns
   * a non-null value) can never be merged.
   *
   * Remap entities that reference different fields can never be merged.
   */
  public static boolean areRemapEntitiesMergeable(RemapEntity consumer, RemapEntity producer) {
    // Field names are compared with equals, so case differences block merging.
    if (!consumer.getFieldName().equals(producer.getFieldName())) return false;

    if (consumer.getConditions() == null && producer.getConditions() == null) {
      return true;
    }

    return false;
  }

  /**
   * Maps each remapped value back to the key it is remapped to. A value listed under several keys
   * keeps whichever key is put last. A collator makes lookups match values that are equal under
   * that collation.
   */
  private static Map<String, String> invertMap(Map<String, List<String>> inputMap,
                                               Comparator collator) {
    Map<String, String> invertedMap;
    if (collator == null) {
      invertedMap = new HashMap<>();
    } else {
      invertedMap = new TreeMap<>(collator);
    }
    for (Map.Entry<String, List<String>> entry: inputMap.entrySet()) {
      for (String mappedValue: entry.getValue()) {
        invertedMap.put(mappedValue, entry.getKey());
      }
    }
    return invertedMap;
  }

  /**
   * The list runs outermost first, so index 0 is the final consumer. The fold starts at the
   * innermost entity and walks toward index 0. The list must not be empty, and a single entry is
   * returned unchanged.
   */
  private static RemapEntity mergeRemapEntities(List<RemapEntity> orderedRemapEntities,
                                                String collation) {
    int numRemapEntities = orderedRemapEntities.size();
    RemapEntity lastEntity = orderedRemapEntities.get(numRemapEntities-1);

    if (orderedRemapEntities.size() == 1) return lastEntity;

    // The merged entity reads from the innermost entity's input, bypassing every folded remap.
    Entity inputEntity = lastEntity.getInputEntity();

    Comparator<String> comparator = (collation == null || collation.isEmpty()) ?
        null : new CollationBasedComparator(collation);

    for (int currentRemapEntityIndex = numRemapEntities -2;
         currentRemapEntityIndex >= 0; currentRemapEntityIndex--) {
      RemapEntity consumer = orderedRemapEntities.get(currentRemapEntityIndex);
      RemapEntityBuilder builder = consumer.toBuilder();
      RemapEntity producer = lastEntity;

      // operate on original input entity
      builder.setInputEntity(inputEntity);

      Map<String, List<String>> mergedRemapValues;

      if (comparator != null) {
        // Set the collation so that the key comparison during remap generation is done correctly
        mergedRemapValues = new TreeMap<>(comparator);
      } else {
        mergedRemapValues = new HashMap<>();
      }

      // Start with the consumer mapping. Each producer entry whose key the consumer remaps
      // is added under the consumer's key; other producer entries are added as they are.
      mergedRemapValues.putAll(consumer.getValues());
      // Example: producer {A:[x,y]} and consumer {B:[A]} give invertedMap {A:B}. Producer key A
      // then becomes B, and the merged map is {B:[A,x,y]}, so A, x and y all end up as B.
      Map<String, String> invertedMap = invertMap(consumer.getValues(), comparator);
      for (Map.Entry<String, List<String>> entry: producer.getValues().entrySet()) {
        String producerKey = entry.getKey();
        if (invertedMap.containsKey(producerKey)) {
          String resultKey = invertedMap.get(producerKey);
          producerKey = resultKey;
        }
        List<String> producerRemappedValues = entry.getValue();
        if (mergedRemapValues.containsKey(producerKey)) {
          List<String> consumerRemappedValues = new ArrayList<>(mergedRemapValues.get(producerKey));
          consumerRemappedValues.addAll(producerRemappedValues);
          mergedRemapValues.put(producerKey, consumerRemappedValues);
        } else {
          mergedRemapValues.put(producerKey,producerRemappedValues);
        }
      }

      builder.setValues(mergedRemapValues);

      // Union of both node-id lists. HashSet does not keep their order.
      Set<String> associatedNodeIds = new HashSet(builder.getAssociatedNodeIds());
      associatedNodeIds.addAll(producer.getAssociatedNodeIds());
      builder.setAssociatedNodeIds(ImmutableList.copyOf(associatedNodeIds));
      lastEntity = builder.build();
    }

    return lastEntity;
  }

  public static RemapEntity getMergedRemapEntity(RemapEntity entity) {
    // Starting state-
    // Remap1 inputEntity Remap2
    // Remap2 inputEntity Remap3
    // ....
    // RemapN inputEntity OtherEntity

    // Ending state-
    //  MergedRemap inputEntity OtherEntity

    if (!(entity.getInputEntity() instanceof RemapEntity)) return entity;

    List<RemapEntity> orderedRemapEntities = new ArrayList<>();

    RemapEntity squishedRemapEntity = entity;

    // The order of entities processed shall be:
    // [RemapN ... Remap1] expressed as list
    orderedRemapEntities.add(squishedRemapEntity);
    // Stops at the first input that is not a remap or cannot merge. That input stays below the
    // innermost collected entity.
    while (squishedRemapEntity.getInputEntity() instanceof RemapEntity
        && areRemapEntitiesMergeable(squishedRemapEntity,
                                 (RemapEntity) squishedRemapEntity.getInputEntity())) {
      orderedRemapEntities.add((RemapEntity)squishedRemapEntity.getInputEntity());
      squishedRemapEntity = (RemapEntity)squishedRemapEntity.getInputEntity();
    }
    // we use remapped field name of original entity to derive collation
    String remappedFieldName = entity.getFieldName();
    // Collation comes from the outermost entity's field. A null or empty collation means
    // exact-match HashMap keys.
    LogicalField remappedField = entity.getFields().get(remappedFieldName);
    String collation = remappedField.getCollation();
    return mergeRemapEntities(orderedRemapEntities, collation);
  }
}
