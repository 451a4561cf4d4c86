/*
 * Registers the CustomFiscalYearCalcColumn node feature group with one entry at the
 * MAESTRO_2020_3_3 release. The entry's migrator is an anonymous NodeMigrator that overrides only
 * check. The entry list is built once in the static initializer and shared by every instance, and
 * both constructors only delegate to NodeMigratorManager.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_3_3.CustomFiscalYearCalcColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manager for the CustomFiscalYearCalcColumn feature group; it registers a single feature entry.
 */
public class CustomFiscalYearCalcColumnMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.CustomFiscalYearCalcColumn;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // The same id names the entry and looks up its messages.
    final String v2020_3_3CustomFiscalYearCalcColumnId = "node.v2020_3_3.CustomFiscalYearCalcColumn";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2020_3_3CustomFiscalYearCalcColumnId,
            FEATURE_GROUP,
            CustomFiscalYearCalcColumn.class,
            MaestroReleasedVersions.MAESTRO_2020_3_3,
            new NodeMigrator() {
                @Override
                public void check(NodeContent content) {
                    // The assert runs only when assertions are enabled with -ea; otherwise check
                    // does nothing.
                    assert content.getContent() instanceof CustomFiscalYearCalcColumn;
                }
            },
            DocumentFeatureMessages.getBaseMessages(v2020_3_3CustomFiscalYearCalcColumnId)));

    // Wrapped as unmodifiable so the list returned by getDocumentFeatureEntities cannot alter the
    // shared registration.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public CustomFiscalYearCalcColumnMigratorManager() {
    super();
  }

  public CustomFiscalYearCalcColumnMigratorManager(CustomFiscalYearCalcColumnMigratorManager other) {
    super(other);
  }

  @Override
  public DocumentFeatureGroup getDocumentFeatureGroup() {
    return FEATURE_GROUP;
  }

  @Override
  public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
    return documentFeatureEntities;
  }
}
