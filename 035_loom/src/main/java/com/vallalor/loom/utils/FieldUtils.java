/*
 * Maps the numeric data-type codes carried by a TableField to TypeUnion values and back, builds a
 * FieldParameter from a TableField, and builds a FieldType from a FieldParameter whose values are
 * resolved in a ParameterScope. All type lookups go through one static bimap in the nested class,
 * so the forward and reverse conversions always agree. A TableField whose type cannot be
 * represented produces null rather than a parameter.
 */
package com.vallalor.loom.utils;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.DataSourceTypeRestriction;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.SourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestriction;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.vallalor.loom.lang.expressions.DataSourceInfoImpl;
import com.vallalor.minerva.utils.TableField;

import org.apache.commons.lang3.StringUtils;

public class FieldUtils {

    /**
     * Only seven of the codes are keys in the map; tuple, unknown and binary codes (6, 8, 9) have
     * no TypeUnion, so lookups for them return null.
     */
    private static class TableauTypeToTypeUnionMap {
        // keys are from Minerva
        public static final long DT_INTEGER   = 0;
        public static final long DT_REAL      = 1;
        public static final long DT_STRING    = 2;
        public static final long DT_DATETIME  = 3;
        public static final long DT_BOOLEAN   = 4;
        public static final long DT_DATE      = 5;
        public static final long DT_TUPLE     = 6;
        public static final long DT_SPATIAL   = 7;
        public static final long DT_UNKNOWN   = 8;
        public static final long DT_BINARY    = 9;
        /**
         * This value is compared against a field's remote type, not its data type.
         */
        public static final long DT_REMOTE_TYPE_BINARY = 0x80;

        /**
         * A bimap needs every key and every value to be unique, which lets the inverse view turn a
         * TypeUnion back into its code.
         */
        private static final ImmutableBiMap<Long, TypeUnion> tableauTypeToMaestroType =
                new ImmutableBiMap.Builder<Long, TypeUnion>()
                        .put(DT_INTEGER, TypeUnion.INT_UNION)
                        .put(DT_REAL, TypeUnion.REAL_UNION)
                        .put(DT_STRING, TypeUnion.STRING_UNION)
                        .put(DT_BOOLEAN, TypeUnion.BOOL_UNION)
                        .put(DT_DATE, TypeUnion.DATE_UNION)
                        .put(DT_DATETIME, TypeUnion.DATETIME_UNION)
                        .put(DT_SPATIAL, TypeUnion.SPATIAL_UNION)
                        .build();

        /**
         * Remote types in this set make a field unsupported only when its mapped union intersects
         * the string union.
         */
        private static final ImmutableSet<Long> unsupportedTableauRemoteTypes =
                new ImmutableSet.Builder<Long>()
                        .add(DT_REMOTE_TYPE_BINARY).build();

        /**
         * Returns null for any code that is not a key, for example 6, 8 or 9.
         */
        public static TypeUnion findMaestroType(long tableauType) {
            return tableauTypeToMaestroType.get(tableauType);
        }

        /**
         * The inverse lookup returns a boxed Long, and converting it to the primitive return type
         * throws NullPointerException for a TypeUnion that is not in the map.
         */
        public static long findTableauType(TypeUnion maestroType) {
            return tableauTypeToMaestroType.inverse().get(maestroType);
        }

    }

    public static TypeUnion findMaestroType(long tableauType) {
        return TableauTypeToTypeUnionMap.findMaestroType(tableauType);
    }

    public static long findTableauType(TypeUnion maestroType) {
        return TableauTypeToTypeUnionMap.findTableauType(maestroType);
    }

    /**
     * Returns null when the data type has no TypeUnion, or when the remote type is in the
     * unsupported set and the union intersects the string union. For example, data type 3 maps to
     * the datetime union and yields a parameter even if its remote type is 0x80.
     */
    public static FieldParameter convertTableFieldToFieldParameter(String nodeId, TableField field) {
        final TypeUnion typeUnion = TableauTypeToTypeUnionMap.findMaestroType(field.getDataType());
        final boolean isUnsupported =
                TableauTypeToTypeUnionMap.unsupportedTableauRemoteTypes.contains(field.getRemoteType());

        if (typeUnion == null || (isUnsupported && typeUnion.containsIntersectingTypes(TypeUnion.STRING_UNION))) {
            return null;
        }

        final SourceInfo dbSourceInfo = new DataSourceInfoImpl(nodeId, "Types from the database");
        final TypeRestriction typeRestriction = new DataSourceTypeRestriction(typeUnion, dbSourceInfo);
        final StringParameter fieldName = new StringParameter(field.getName());
        // The type string is obtained by coercing the single restriction to one BasicType and
        // taking its loomTypeStr.
        final StringParameter fieldType =  new StringParameter(new TypeRestrictions(typeRestriction).coerceToBasicType().loomTypeStr);
        StringParameter fieldCollation = null;
        // Only fields whose requirement equals the string union get a collation; the others leave
        // it null.
        if (typeRestriction.getTypeRequirement().equals(TypeUnion.STRING_UNION)) {
            String fieldCollationString = field.getCollation();
            // StringUtils.isEmpty is true for both null and an empty string, so either one becomes
            // "UNKNOWN".
            if (StringUtils.isEmpty(fieldCollationString)) {
                fieldCollationString = "UNKNOWN";
            }
            fieldCollation = new StringParameter(fieldCollationString);
        }
        final StringParameter caption = new StringParameter(field.getCaption());

        // An ordinal of -1 marks a field with no position, and the parameter is left null in that
        // case.
        final IntParameter ordinal = field.getOrdinal().intValue() != -1 ?
                new IntParameter(field.getOrdinal().intValue()) :
                null;
        return new FieldParameter(fieldName, fieldType, fieldCollation, caption, ordinal, false);
    }


    /**
     * Resolves the declared name, type string and optional collation in the given scope and wraps
     * the type in a restriction attributed to the user. The field is attached to the "Default"
     * output endpoint of the node, and no coercion info is set.
     */
    public static FieldType convertFieldParameterToFieldType(FieldParameter fieldParam,
                                                            String nodeId,
                                                            ParameterScope parameterScope) {

        final OutputEndpoint endpoint = OutputEndpoint.of(nodeId, "Default");
        final SourceInfo userDefinedSourceInfo = new DataSourceInfoImpl(nodeId, "Type defined by user");
        final String declaredTypeString = fieldParam.getType().getValue(parameterScope);
        final BasicType declaredType = BasicType.fromLoomType(declaredTypeString);
        final TypeRestriction declaredTypeRestrict = new DataSourceTypeRestriction(declaredType, userDefinedSourceInfo);

        return new FieldType(fieldParam.getName().getValue(parameterScope),
                             fieldParam.getCollation()!=null ? fieldParam.getCollation().getValue(parameterScope): null,
                             new TypeRestrictions(declaredTypeRestrict),
                             null, // no coercion info
                             endpoint,
                             null);
    }
}
