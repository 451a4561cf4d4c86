/*
 * Checks that a super node run target written to JSON and read back as the general RunToSpecifier
 * type equals the original. It also checks that changing the run mode, the target path or the run
 * type makes two specifiers unequal.
 */
package com.vallalor.loom.lang.api.runto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class RunToSpecifierTest {

  @Test
  void aSuperNodeSpecifierSurvivesJsonAndComparesByItsTarget() throws Exception {
    RunToSpecifier specifier = new RunToSuperNode(SuperNodeRunMode.toAction, "flow1/super1").setRunType(RunType.INCREMENTAL);
    ObjectMapper mapper = new ObjectMapper();

    RunToSpecifier read = mapper.readValue(mapper.writeValueAsString(specifier), RunToSpecifier.class);

    assertEquals(specifier, read);
    // Each of the three specifiers below differs from the first in exactly one field.
    assertNotEquals(specifier, new RunToSuperNode(SuperNodeRunMode.toAction, "flow1/super2").setRunType(RunType.INCREMENTAL));
    assertNotEquals(specifier, new RunToSuperNode(SuperNodeRunMode.actionOnly, "flow1/super1").setRunType(RunType.INCREMENTAL));
    assertNotEquals(specifier, new RunToSuperNode(SuperNodeRunMode.toAction, "flow1/super1").setRunType(RunType.FULL));
  }
}
