package com.vallalor.expressions.lang.expressions.api.types;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.I18nString;

import java.util.List;
import java.util.function.Function;

/**
 * A type descriptor
 * All of these are treated as primary types in grammar
 */
public enum BasicType {

    // Types with their bit masks
    None(0x01, "none", TypeConverter::noOp, ExpressionConverter::toStringExpression),
    /**
     * Each constant takes one distinct bit, so masks can be OR'd into a set that fromBits reads
     * back.
     */
    Bool(0x02, "boolean", TypeConverter::convertToBoolean, ExpressionConverter::toBooleanExpression),
    Real(0x04, "real", TypeConverter::convertToDouble, ExpressionConverter::toDoubleExpression),
    Int(0x08, "integer", TypeConverter::convertToLong, ExpressionConverter::toIntExpression),
    Str(0x10, "string", TypeConverter::convertToString, ExpressionConverter::toStringExpression),
    Datetime(0x20, "datetime", TypeConverter::convertToDateTime, ExpressionConverter::toDateTimeExpression),
    Date(0x40, "date", TypeConverter::convertToDate, ExpressionConverter::toDateExpression),
    Localstr(0x80, "localstring", TypeConverter::convertToString, ExpressionConverter::toStringExpression),
    Null(0x100, "null", TypeConverter::noOp, ExpressionConverter::toStringExpression),
    Error(0x200, "error", TypeConverter::noOp, ExpressionConverter::toStringExpression),
    Tuple(0x400, "tuple", TypeConverter::noOp, ExpressionConverter::toStringExpression),
    Localreal(0x800, "localreal", TypeConverter::convertToDouble, ExpressionConverter::toDoubleExpression),
    Localint(0x1000, "localint", TypeConverter::convertToInt, ExpressionConverter::toIntExpression),
    Spatial(0x2000, "spatial", TypeConverter::noOp, ExpressionConverter::toStringExpression),
    /**
     * Any's mask is Spatial's minus one: 0x2000 - 1 = 0x1FFF, every bit from None to Localint but
     * not Spatial.
     */
    Any(Spatial.typeMask - 1, "any", TypeConverter::noOp, ExpressionConverter::toStringExpression);

    private static final ImmutableBiMap<String, BasicType> EXPRESSION_FUNCTION_MAP;
    /**
     * Order in which fromBits looks for a matching type.
     */
    private static final List<BasicType> TYPE_COERCION_LIST;
    private static final ImmutableMap<String, BasicType> TYPE_MAP;

    private static ImmutableMap<String, BasicType> generateTypeMap() {
        ImmutableMap.Builder<String, BasicType> builder = ImmutableMap.builder();

        for (BasicType basicType : BasicType.values()) {
            builder.put(basicType.typeStr, basicType);
        }

        return  builder.build();
    }

    public final int typeMask;
    public final String typeStr;
    public final Function<Object, Object> converter;
    public final Function<Object, String> expressionConverter;
    public final I18nString i18nString;

    static {
        // A BiMap build fails on any repeated key or value, so each expression name maps to
        // exactly one type and back.
        EXPRESSION_FUNCTION_MAP = ImmutableBiMap.<String, BasicType> builder()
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

        // Order decides ties: fromBits(0x02 | 0x08) gives Bool, the first listed. None is absent,
        // so fromBits(0x01) reaches Any, whose mask includes 0x01.
        TYPE_COERCION_LIST = ImmutableList.of(
            Bool, Int, Localint, Real, Localreal,
            Str, Localstr,
            Date, Datetime, Spatial, Tuple,
            /* Default cases */
            Null, Error, Any);


        // Runs after every constant is built, so values() is complete; a repeated typeStr would
        // make the builder throw here.
        TYPE_MAP = generateTypeMap();
    }

    BasicType(int typeMask,
              String typeStr,
              Function<Object, Object> converter,
              Function<Object, String> expressionConverter) {
        this.typeMask = typeMask;
        this.typeStr = typeStr;
        this.converter = converter;
        this.expressionConverter = expressionConverter;
        // The resource key is "Type_" plus typeStr, e.g. "Type_boolean" for Bool.
        this.i18nString = new I18nString("tableauExpressionResourceBundle", "Type_" + typeStr);
    }

    /**
     * Given a string representing a Tableau Expression Basic Type then return the matching type or
     * None if it can't be matched.
     *
     * <pre>{@code
     * BasicType.None.toExpressionType() == 'none'
     * }</pre>
     *
     * @param str Tableau Expression Basic Type string format
     * @return BasicType matching input {@code str} or BasicType.None.
     */
    public static BasicType fromExpressionType(String str) {
        BasicType retVal = EXPRESSION_FUNCTION_MAP.get(str);
        if (retVal == null) {
            // The exact match is tried first, then the lowercase one, so "BOOL" gives Bool; an
            // unknown name gives None. A null str passes the first lookup and fails on
            // toLowerCase.
            retVal = EXPRESSION_FUNCTION_MAP.getOrDefault(str.toLowerCase(), BasicType.None);
        }

        return  retVal;
    }

    /**
     * Given a string representing a Table Basic Type then return the matching type or None if it can't be matched.
     *
     * <pre>{@code
     * BasicType.None.typeStr == 'none'
     * }</pre>
     *
     * @param str Tableau Basic Type string format
     * @return BasicType matching input {@code str} or BasicType.None.
     */
    public static BasicType fromType(String str) {
        // Case-sensitive and keyed by typeStr, so "boolean" matches Bool but "bool" and "Boolean"
        // give None.
        return TYPE_MAP.getOrDefault(str, BasicType.None);
    }

    /**
     * For a column where we don't know the values check the bits set and find most basic type
     * available for that column.
     * <p>
     * NOTE: DO NOT USE for non-leaf context (i.e. column or parameter). Use in these case will
     * cause undefined problems to occur, later, possibly much later.
     * <p>
     * @param bits list of logical or'd type 'BasicType.typeMask'
     * @return BasicType most basic type in the list
     */
    public static BasicType fromBits(long bits) {
        /* Order of TYPE_COERCION_LIST is the order of basic types to look for) */
        for (BasicType basicType : TYPE_COERCION_LIST) {
            if ((basicType.typeMask & bits) != 0) {
                return basicType;
            }
        }

        // Reached only when no listed mask shares a bit, i.e. bits & 0x3FFF == 0, such as 0 or
        // 0x4000.
        return None;
    }

    /**
     * The expression name uses 'bool' for Bool
     * @return the tableau expression name for the basic type
     */
    public String toExpressionType() {
        // Every constant is in the map, so "Invalid Type" appears only if a new constant is added
        // without a map entry.
        return EXPRESSION_FUNCTION_MAP.inverse().getOrDefault(this, "Invalid Type");
    }

    /**
     * @return true for local types (perhaps should be an attribute)
     */
    public boolean isLocal() {
        return this == BasicType.Localint ||
            this == BasicType.Localreal ||
            this == BasicType.Localstr;
    }

    public String convertToExpression(Object val) {
        // None, Null, Error, Tuple, Spatial and Any all render through the quoted string form.
        return expressionConverter.apply(val);
    }
}
