/*
 * Enumerates the value types. Each type carries a distinct bit mask, a loom type name, a value
 * converter, an expression-literal converter and a localized label. Static lookups translate
 * expression type names in both directions and loom type names in one direction, and unknown names
 * fall back to None. fromBits decodes a bit set by scanning a fixed coercion order, and
 * convertToExpression hands the value to the converter of that constant.
 */
package com.vallalor.loom.lang.api.types;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.I18nString;

import java.util.List;
import java.util.function.Function;

/** Enum of basic data types used by Tableau and the utility functions. */
public enum BasicType {
  None(1, "none", TypeConverter::noOp, ExpressionConverter::toStringExpression),
  Bool(2, "boolean", TypeConverter::convertToBoolean, ExpressionConverter::toBooleanExpression),
  Real(4, "real", TypeConverter::convertToDouble, ExpressionConverter::toDoubleExpression),
  Int(8, "integer", TypeConverter::convertToLong, ExpressionConverter::toIntExpression),
  Str(16, "string", TypeConverter::convertToString, ExpressionConverter::toStringExpression),
  Datetime(32, "datetime", TypeConverter::convertToDateTime, ExpressionConverter::toDateTimeExpression),
  Date(64, "date", TypeConverter::convertToDate, ExpressionConverter::toDateExpression),
  Localstr(128, "localstring", TypeConverter::convertToString, ExpressionConverter::toStringExpression),
  Null(256, "null", TypeConverter::noOp, ExpressionConverter::toStringExpression),
  Error(512, "error", TypeConverter::noOp, ExpressionConverter::toStringExpression),
  Tuple(1024, "tuple", TypeConverter::noOp, ExpressionConverter::toStringExpression),
  Localreal(2048, "localreal", TypeConverter::convertToDouble, ExpressionConverter::toDoubleExpression),
  Localint(4096, "localint", TypeConverter::convertToInt, ExpressionConverter::toIntExpression),
  Spatial(8192, "spatial", TypeConverter::noOp, ExpressionConverter::toStringExpression),
  /**
   * The mask is 2 * 8192 - 1 = 16383, which sets every bit from None through Spatial, so it
   * overlaps every other type's mask.
   */
  Any(2 * Spatial.typeMask - 1, "any", TypeConverter::noOp, ExpressionConverter::toStringExpression),
  ;

  /**
   * ImmutableBiMap requires unique keys and unique values, which lets toExpressionType read it
   * backwards through inverse(). Note that expression names differ from loom names for bool, int,
   * str and localstr.
   */
  private static final ImmutableBiMap<String, BasicType> EXPRESSION_FUNCTION_MAP =
      ImmutableBiMap.<String, BasicType>builder()
          .put("none", None)
          .put("bool", Bool)
          .put("real", Real)
          .put("int", Int)
          .put("str", Str)
          .put("datetime", Datetime)
          .put("date", Date)
          .put("localstr", Localstr)
          .put("null", Null)
          .put("error", Error)
          .put("tuple", Tuple)
          .put("localreal", Localreal)
          .put("localint", Localint)
          .put("spatial", Spatial)
          .put("any", Any)
          .build();

  /**
   * The order sets priority in fromBits. None is absent, so bits = 1 matches only Any's mask and
   * returns Any, while bits = 2 | 16 = 18 returns Bool because Bool comes before Str.
   */
  private static final List<BasicType> TYPE_COERCION_LIST =
      ImmutableList.of(Bool, Int, Localint, Real, Localreal, Str, Localstr, Date, Datetime, Spatial, Tuple, Null, Error, Any);

  /**
   * Built once from values() and keyed by loomTypeStr; the builder fails on duplicate keys, so
   * loom names must stay unique.
   */
  private static final ImmutableMap<String, BasicType> LOOM_TYPE_MAP = generateLoomTypeMap();

  private static ImmutableMap<String, BasicType> generateLoomTypeMap() {
    ImmutableMap.Builder<String, BasicType> builder = ImmutableMap.builder();
    for (BasicType basicType : values()) {
      builder.put(basicType.loomTypeStr, basicType);
    }
    return builder.build();
  }

  public final int typeMask;
  public final String loomTypeStr;
  public final Function<Object, Object> converter;
  public final Function<Object, String> expressionConverter;
  public final I18nString i18nString;

  BasicType(
      int typeMask,
      String loomTypeStr,
      Function<Object, Object> converter,
      Function<Object, String> expressionConverter) {
    this.typeMask = typeMask;
    this.loomTypeStr = loomTypeStr;
    this.converter = converter;
    this.expressionConverter = expressionConverter;
    // The label key is "Type_" plus the loom name, for example Type_localstring, resolved in
    // loomLangResourceBundle.
    this.i18nString = new I18nString("loomLangResourceBundle", "Type_" + loomTypeStr);
  }

  /**
   * Get a BasicType from the type name used by Expression
   *
   * @param str type name
   * @return the basic type
   */
  public static BasicType fromExpressionType(String str) {
    // The exact name is tried first, then the lower-cased name, so "BOOL" maps to Bool and unknown
    // names give None. A null name fails with a NullPointerException at toLowerCase.
    BasicType retVal = EXPRESSION_FUNCTION_MAP.get(str);
    if (retVal == null) {
      retVal = EXPRESSION_FUNCTION_MAP.getOrDefault(str.toLowerCase(), None);
    }
    return retVal;
  }

  /**
   * Get a BasicType from the loom type name used by loom datasource
   *
   * @param str type name
   * @return the basic type
   */
  public static BasicType fromLoomType(String str) {
    // The lookup is case-sensitive: "integer" gives Int, but "Integer" or "int" gives None.
    return LOOM_TYPE_MAP.getOrDefault(str, None);
  }

  /**
   * Get a BasicType from a type bits value
   *
   * @param bits the value of the bits
   * @return the basic type
   */
  public static BasicType fromBits(long bits) {
    // The first type in coercion order whose mask is set wins
    for (BasicType basicType : TYPE_COERCION_LIST) {
      if ((basicType.typeMask & bits) != 0) {
        return basicType;
      }
    }
    // This is reached for 0, or for bits set only above 8192, for example 16384.
    return None;
  }

  public String toExpressionType() {
    // Every constant is in the bimap, so the current constants never reach the "Invalid Type"
    // fallback.
    return EXPRESSION_FUNCTION_MAP.inverse().getOrDefault(this, "Invalid Type");
  }

  public boolean isLocal() {
    // Only the three local variants count, so Str is not local while Localstr is.
    return this == Localint || this == Localreal || this == Localstr;
  }

  public String convertToExpression(Object obj) {
    return expressionConverter.apply(obj);
  }
}
