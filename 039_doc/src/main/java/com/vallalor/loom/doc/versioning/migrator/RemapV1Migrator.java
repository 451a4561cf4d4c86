/*
 * Converts a v1 Remap node into a 2018.3.3 Remap, copying its column name, values and the common
 * node fields. v1 has no group method parameter, so upgrade does not set one on the new node.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v1.Remap;
import com.vallalor.loom.doc.versioning.migrator.utils.RemapMigratorUtils;

public class RemapV1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(content.getContent() instanceof Remap);
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    // Fails with IllegalArgumentException before the cast below if the content is not a v1 Remap.
    check(content);

    Remap v1Remap = (Remap) content.getContent();

    // Upgrade from V1 to V2018_3_3
    com.vallalor.loom.doc.fileformat.v2018_3_3.Remap v2018_3_3Remap
        = new com.vallalor.loom.doc.fileformat.v2018_3_3.Remap();
    v2018_3_3Remap.setColumnName(v1Remap.getColumnName());
    v2018_3_3Remap.setValues(v1Remap.getValues());
    // v1 has no fieldId, so the empty field identifier is used.
    v2018_3_3Remap.setFieldId(RemapMigratorUtils.EMPTY_FIELD_IDENTIFIER);

    // Copies the shared node fields so links, identity and the serialize flag survive the version
    // change.
    v2018_3_3Remap.setNextNodes(v1Remap.getNextNodes());
    v2018_3_3Remap.setName(v1Remap.getName());
    v2018_3_3Remap.setDescription(v1Remap.getDescription());
    v2018_3_3Remap.setId(v1Remap.getId());
    v2018_3_3Remap.setSerialize(v1Remap.isSerialize());

    return new NodeContent(v2018_3_3Remap);
  }
}
