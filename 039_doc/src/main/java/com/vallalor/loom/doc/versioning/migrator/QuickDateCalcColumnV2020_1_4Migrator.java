/*
 * Checks that node content handed to this migrator holds a 2020.1.4 QuickDateCalcColumn; upgrade
 * and downgrade are inherited from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_1_4.QuickDateCalcColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrator for {@link com.vallalor.loom.doc.fileformat.v2020_1_4.QuickDateCalcColumn}.
 */
public class QuickDateCalcColumnV2020_1_4Migrator extends NodeMigrator {

  private static final Logger logger = LoggerFactory.getLogger(QuickDateCalcColumnV2020_1_4Migrator.class);

  @Override
  public void check(NodeContent content) {
    // The assert only runs when the JVM has assertions enabled; otherwise content of another class
    // passes this check.
    assert content.getContent() instanceof QuickDateCalcColumn;
  }

}
