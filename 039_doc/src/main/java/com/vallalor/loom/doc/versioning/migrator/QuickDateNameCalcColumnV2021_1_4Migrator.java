/*
 * Validates that content given to it is a 2021.1.4 QuickDateNameCalcColumn and inherits the
 * remaining migration behaviour from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_1_4.QuickDateNameCalcColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrator for {@link com.vallalor.loom.doc.fileformat.v2021_1_4.QuickDateNameCalcColumn}.
 */
public class QuickDateNameCalcColumnV2021_1_4Migrator extends NodeMigrator {

  private static final Logger logger = LoggerFactory.getLogger(QuickDateNameCalcColumnV2021_1_4Migrator.class);

  @Override
  public void check(NodeContent content) {
    // Checked by assert, so it takes effect only with assertions enabled.
    assert content.getContent() instanceof QuickDateNameCalcColumn;
  }

}
