/*
 * Maps type restrictions to basic type-name strings, picks one common type name for a pair, and
 * wraps a field in a cast for a type name. The TypeRestrictions overloads first reduce each
 * restriction to its name through getLoomTypeString and then call the String overloads.
 * getCastTypeString and getCastExpression use the same name-to-cast table.
 */
package com.vallalor.loom.lang.api.utils;

import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.types.TypeRestrictions;

/**
 * Class containing utility methods making it easier to work with fields.
 */
public class DataTypeCastUtils {

  /**
   * Reduces the restriction with coerceToBasicType and reads that type's name string.
   */
  public static String getLoomTypeString(TypeRestrictions typeRestrictions) {
    return typeRestrictions.coerceToBasicType().loomTypeStr;
  }

  /**
   * Returns the type that `fromType` and `toType` can both be reconciled to. Numeric types
   * reconcile to "real", date types to "datetime", two booleans to "integer", and any
   * incompatible pair falls back to "string".
   */ 
  public static String reconcileTypes(TypeRestrictions fromTypeRestriction, TypeRestrictions toTypeRestriction) {
    String fromTypeStr = getLoomTypeString(fromTypeRestriction);
    String toTypeStr = getLoomTypeString(toTypeRestriction);
    return reconcileTypes(fromTypeStr, toTypeStr);
  }

  /**
   * The result depends on argument order. A "string" fromType returns "string" whatever toType is.
   * Integer and real give "real" in either order, while integer with integer stays "integer". Date
   * and datetime give "datetime", and two booleans give "integer". Any other pair, such as integer
   * with date or real with boolean, breaks out of the switch to "string".
   */
  public static String reconcileTypes(String fromType, String toType) {
    switch (fromType) {
      case "string":
        return fromType;
      
      case "integer":
        if ("integer".equals(toType) || "real".equals(toType)) {
          return toType;
        }
        break;
      
      case "real":
        if ("integer".equals(toType) || "real".equals(toType)) {
          return fromType;
        }
        break;
      
      case "date":
        if ("date".equals(toType) || "datetime".equals(toType)) {
          return toType;
        }
        break;
      
      case "datetime":
        if ("date".equals(toType) || "datetime".equals(toType)) {
          return fromType;
        }
        break;
      
      case "boolean":
        if ("boolean".equals(toType)) {
          return "integer";
        }
        break;

      // Reached only for a fromType outside the six names. With assertions enabled this throws
      // AssertionError; otherwise the method returns "string".
      default:
        assert(false);
    }
    return "string";    
  }

  /**
   * Boolean and integer both map to INT, and any unlisted name maps to STR. A null argument throws
   * NullPointerException from the string switch.
   */
  public static String getCastTypeString(String dataTypeString) {
    switch (dataTypeString) {
      case "string":
        return "STR";
      case "date":
        return "DATE";
      case "datetime":
        return "DATETIME";
      case "boolean":
        return "INT";
      case "integer":
        return "INT";
      case "real":
        return "FLOAT";
      default:
        return "STR";
    }
  }

  public static String getCastExpression(String fieldName, String typeString) {
    String fieldNameAsExpression = LogicalField.nameToExpression(fieldName);
    // A null or empty type adds no cast: the field expression is only wrapped in parentheses.
    if (typeString == null || typeString.isEmpty()) {
      return "(" + fieldNameAsExpression + ")";
    }

    String castExpr = "STR";

    switch (typeString) {
      case "string":
        castExpr = "STR";
        break;
      case "date":
        castExpr = "DATE";
        break;
      case "datetime":
        castExpr = "DATETIME";
        break;
      case "boolean":
        castExpr = "INT";
        break;
      case "integer":
        castExpr = "INT";
        break;
      case "real":
        castExpr = "FLOAT";
        break;
      default:
        castExpr = "STR";
        break;
    }

    return castExpr + "(" + fieldNameAsExpression + ")";
  }

  public static String getCastExpression(String fieldName, TypeRestrictions typeRestriction) {
    return getCastExpression(fieldName, getLoomTypeString(typeRestriction));
  }
}
