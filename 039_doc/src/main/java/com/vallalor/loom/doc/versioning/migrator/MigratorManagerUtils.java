/*
 * Filters a feature-entity list by id into a new list, keeping the input order and leaving the
 * input list unchanged.
 */
package com.vallalor.loom.doc.versioning.migrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MigratorManagerUtils {
  public static List<DocumentFeatureEntity> getDocumentFeatureEntities(
          List<DocumentFeatureEntity> documentFeatureEntities,
          Set<String> skippedFeatureIds) {
    List<DocumentFeatureEntity> docFeatureEntities = new ArrayList<>();
    for (DocumentFeatureEntity entity : documentFeatureEntities) {
      // An empty skip set keeps every entity. A null skip set throws NullPointerException on the
      // first entity; an empty input returns an empty list.
      if (!skippedFeatureIds.contains(entity.getDocumentFeatureId())) {
        docFeatureEntities.add(entity);
      }
    }
    return docFeatureEntities;
  }
}
