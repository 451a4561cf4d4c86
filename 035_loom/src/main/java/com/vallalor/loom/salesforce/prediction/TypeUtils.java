/*
 * Maps local column types and remote type labels onto the shared names "real", "date" and "string"
 * so the two sides can be compared.
 */
package com.vallalor.loom.salesforce.prediction;

import com.vallalor.loom.plugin.schema.ColumnType;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionUnknownException;

public final class TypeUtils {

  private TypeUtils() {
  }

  /**
   * INT and DECIMAL both become "real", and DATE and DATETIME become "date". Any other type,
   * including BOOL, gives null. A null source throws NullPointerException from the switch.
   */
  public static String getCompatibleType(ColumnType source) {
    switch (source) {
      case INT:
      case DECIMAL:
        return "real";
      case DATE:
      case DATETIME:
        return "date";
      case STRING:
        return "string";
    }
    return null;
  }

  /**
   * The match is exact and case-sensitive; any other label throws.
   */
  public static String parseType(String remoteType) {
    switch (remoteType) {
      case "Text":
        return "string";
      case "Number":
        return "real";
      case "Date":
        return "date";
      default:
        throw new SalesforcePredictionUnknownException();
    }
  }

}
