/*
 * Validates that node content is a SuperUnion; the assert runs only when the JVM has assertions
 * enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnion;

public class SuperUnionV2018_2_3Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    assert (content.getContent() instanceof SuperUnion);
  }

}
