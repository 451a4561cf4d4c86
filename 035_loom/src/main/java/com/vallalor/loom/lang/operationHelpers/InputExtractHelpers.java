package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.physicalmodel.Connection;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Determines whether the given physical entity requires an input extract based on what is configured
 * in the connection class name
 */
public class InputExtractHelpers {
  /**
   * Matched exactly and case-sensitively against the connection's "class" attribute.
   */
  @Nonnull
  private static Set<String> ENTITY_CLASSES_REQUIRING_INPUT_EXTRACT =
      new HashSet<String>() {
        {
          add("salesforce");
          add("sharepoint");
          add("eps");
        }
      };

  /**
   * Is the given physical entity one that requires an input extract
   *
   * @param entity the entity to check
   * @return true if its connection class requires an input extract
   */
  public static boolean isExtractEntity(PhysicalEntity entity) {
    boolean isExtractEntity = false;
    Connection conn = entity.getPhysicalModel().getConnection();
    // A connection without a "class" attribute is never an extract entity.
    if (conn.getConnectionAttributes().containsKey("class")) {
      // Assumes the attribute value is a String.
      String connectionClass = conn.getConnectionAttributes().get("class");
      isExtractEntity = ENTITY_CLASSES_REQUIRING_INPUT_EXTRACT.contains(connectionClass);
    }
    return isExtractEntity;
  }
}
