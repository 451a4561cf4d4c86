/*
 * Holds the validation and repair helpers for the dataset and column names and column types that
 * the WriteToCrmAnalytics compiler sends out. validateDatasetAndFieldNames runs
 * validateDatasetOrFieldNameFormat on the dataset name and on every output field name. Each broken
 * rule adds one NodePropertyError to a list owned by the caller, so a single name can collect
 * several errors. The dataset name goes through every rule, while field names get only the null,
 * empty and length checks. addWarningsForInvalidColumns flags spatial columns and a column set
 * with no dimension-type column, and renameMalformedFieldNameToQualifiedName rewrites a field name
 * into the allowed character set and length.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsDatasetNameEndsInAnUnderscore;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsDatasetNameExceedsMaxCharactersLength;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsDatasetNameHasConsecutiveUnderscore;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsDatasetNameHasInvalidCharacters;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsDatasetNameIsEmpty;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsDatasetNameIsNull;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsDatasetNameNotBeginWithALetter;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsFieldHasNoDimensionValues;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsFieldNameExceedsMaxCharactersLength;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsFieldNameIsEmpty;
import com.vallalor.loom.exceptions.frontend.CrmAnalyticsFieldNameIsNull;
import com.vallalor.loom.exceptions.frontend.SpatialTypeFieldNotSupported;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper methods used for CRM Analytics Compiler.
 */

public class WriteToCrmAnalyticsCompilerUtils {
    // Dataset names may not be longer than the maximum character length
    // (currently 80 characters)
    static final int MAX_LENGTH_DATASET_NAME = 80;
    // Field names may not be longer than the maximum character length
    // (currently 241 characters)
    static final int MAX_LENGTH_FIELD_NAME = 241;
    // Dataset/Field names must begin with a letter
    static final String START_WITH_A_LETTER = "[a-zA-Z]";
    // Dataset/Field names must contain only alphanumeric characters and underscores
    static final String ALPHANUMERIC_AND_UNDERSCORE = "([_]|[a-zA-Z0-9])";

    /**
     * Selects which length limit applies; only DATASETNAME also turns on the first-letter,
     * character-set, trailing-underscore and consecutive-underscore rules.
     */
    enum Name_Type {
        DATASETNAME,
        FIELDNAME
    }

    // Matches a single letter; used to check the first character of a name
    static final Pattern START_WITH_A_LETTER_COMPILED_PATTERN = Pattern.compile(START_WITH_A_LETTER);

    // Returns a regex quantifier allowing up to (length - numberOfCharactersToSkip) repetitions
    static final String patternMiddleSubstringLength(int length, int numberOfCharactersToSkip) {
        // For example, length 80 with 0 skipped gives "{0,80}".
        return String.format("{0,%s}",(length - numberOfCharactersToSkip));
    }

    // Returns a regex that matches a string consisting of only alphanumeric characters and underscores
    static final String patternMiddleSubstringOnlyContainAlphanumericAndUnderscore(int length, int numberOfCharactersToSkip) {
        // For example, (5, 0) gives "([_]|[a-zA-Z0-9]){0,5}". The callers pass the name's own
        // length with 0 skipped, so the quantifier does not reject the checked name and only the
        // character set decides.
        return ALPHANUMERIC_AND_UNDERSCORE + patternMiddleSubstringLength(length, numberOfCharactersToSkip);
    }

    // Checks if name exceeds Max character length based on the type (dataset or field).
    // Returns true if the length is valid and false otherwise.
    static final boolean isValidNameLength(int length, Name_Type nameType) {
        // For example, a length of 81 is invalid for a dataset name but valid for a field name,
        // and any other type is always valid.
        if ( (nameType == Name_Type.DATASETNAME) && (length > MAX_LENGTH_DATASET_NAME)) {
            return false;
        } else if ( (nameType == Name_Type.FIELDNAME) && (length > MAX_LENGTH_FIELD_NAME)) {
            return false;
        }

       return true;
    }

    // Returns true if name does not contain consecutive underscore and false otherwise
    static final boolean isNameContainConsecutiveUnderscore(String name) {
        // Remembers the index of the previous underscore and stops at the first underscore
        // directly after it, for example "a__b" returns false at index 2 and "a_b_c" returns true.
        int lastIndexOfUnderscore = -1;
        for(int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '_') {
                if ( (lastIndexOfUnderscore != -1) && (lastIndexOfUnderscore + 1 == i)) {
                    return false;
                }
                else {
                    lastIndexOfUnderscore = i;
                }
            }
        }
        return true;
    }

    /**
     * Checks one name by the rules of its type and appends errors; nameType and errors must be
     * non-null or checkNotNull throws NullPointerException.
     */
    public static void validateDatasetOrFieldNameFormat(String name, Name_Type nameType,
        List<NodePropertyError> errors) {

        Preconditions.checkNotNull(nameType, "name type should not be null");
        Preconditions.checkNotNull(errors, "errors list should not be null");

        // Null and empty names return early after one error, so the substring calls below always
        // see at least one character.
        if (name == null) {
            if (nameType == Name_Type.DATASETNAME){
                CrmAnalyticsDatasetNameIsNull error = new CrmAnalyticsDatasetNameIsNull(
                    new TableauErrorCode(-1679898116),
                    "WriteToCrmAnalytics");
                errors.add(error);
            } else {
                CrmAnalyticsFieldNameIsNull error = new CrmAnalyticsFieldNameIsNull(
                    new TableauErrorCode(158328458),
                    "WriteToCrmAnalytics");
                errors.add(error);
            }
            return;
        } else if (name.isEmpty()) {
            if (nameType == Name_Type.DATASETNAME) {
                CrmAnalyticsDatasetNameIsEmpty error = new CrmAnalyticsDatasetNameIsEmpty(
                    new TableauErrorCode(-943308852),
                    "WriteToCrmAnalytics");
                errors.add(error);
            } else {
                CrmAnalyticsFieldNameIsEmpty error = new CrmAnalyticsFieldNameIsEmpty(
                    new TableauErrorCode(46869669),
                    "WriteToCrmAnalytics");
                errors.add(error);
            }
            return;
        }

        int len = name.length();
        // An over-long name gets an error, but checking goes on, so the same name can also collect
        // character errors.
        if (!isValidNameLength(len, nameType)) {
            int maxNumber;
            if (nameType == Name_Type.DATASETNAME) {
                maxNumber = MAX_LENGTH_DATASET_NAME;
            } else {
                maxNumber = MAX_LENGTH_FIELD_NAME;
            }
            if (nameType == Name_Type.DATASETNAME){
                CrmAnalyticsDatasetNameExceedsMaxCharactersLength error =
                    new CrmAnalyticsDatasetNameExceedsMaxCharactersLength(
                        new TableauErrorCode(-1067897250),
                        "WriteToCrmAnalytics", name, maxNumber);
                errors.add(error);
            } else {
                CrmAnalyticsFieldNameExceedsMaxCharactersLength error =
                    new CrmAnalyticsFieldNameExceedsMaxCharactersLength(
                        new TableauErrorCode(-452643971),
                        "WriteToCrmAnalytics", name, maxNumber);
                errors.add(error);
            }

        }

        // The first character of the Dataset/Field names should begin with a letter
        String first = name.substring(0, 1);
        // For a field name this check is skipped, so a field starting with a digit gets no error
        // here.
        if( (!START_WITH_A_LETTER_COMPILED_PATTERN.matcher(first).matches()) && (nameType == Name_Type.DATASETNAME)) {
            CrmAnalyticsDatasetNameNotBeginWithALetter error =
                new CrmAnalyticsDatasetNameNotBeginWithALetter(
                    new TableauErrorCode(235189126),
                    "WriteToCrmAnalytics", name);
            errors.add(error);
        }

        // Checking if name contains any special characters except underscore
        final Pattern PATTERN_COMPILED_ONLY_ALPHANUMERIC_AND_UNDERSCORES=
            Pattern.compile(patternMiddleSubstringOnlyContainAlphanumericAndUnderscore(len, 0));
        // The pattern is anchored by matches(), so one character outside letters, digits and
        // underscore fails the whole dataset name, for example "sales-2024".
        if (!PATTERN_COMPILED_ONLY_ALPHANUMERIC_AND_UNDERSCORES.matcher(name).matches() &&
            (nameType == Name_Type.DATASETNAME)) {
            CrmAnalyticsDatasetNameHasInvalidCharacters error =
                new CrmAnalyticsDatasetNameHasInvalidCharacters(
                    new TableauErrorCode(1757037625),
                    "WriteToCrmAnalytics", name);
            errors.add(error);
        }

        // A one-character name is skipped here; it has already passed or failed the first-letter
        // rule.
        if (len >= 2) {
            // The last character of the Dataset names can't be an underscore
            String last = name.substring(len - 1);
            if (last.equals("_") && (nameType == Name_Type.DATASETNAME)) {
                CrmAnalyticsDatasetNameEndsInAnUnderscore error =
                    new CrmAnalyticsDatasetNameEndsInAnUnderscore(
                        new TableauErrorCode(-1268197031),
                        "WriteToCrmAnalytics", name);
                errors.add(error);
            }
            // The middle excludes the first and last characters, since those are covered by the
            // first-letter and trailing-underscore rules; for example "a__b" has the middle "__"
            // and is flagged.
            if (len >= 3 && (nameType == Name_Type.DATASETNAME)) {
                // If the length of the dataset name is more than 2, the characters between the first and last characters can't have two or more underscores next to each other
                String middleSubstring = name.substring(1, len - 1);
                if (!isNameContainConsecutiveUnderscore(middleSubstring)) {
                    CrmAnalyticsDatasetNameHasConsecutiveUnderscore error =
                        new CrmAnalyticsDatasetNameHasConsecutiveUnderscore(
                            new TableauErrorCode(1896560759),
                            "WriteToCrmAnalytics", name);
                    errors.add(error);
                }
            }
        }
    }

    /**
     * With a null type environment nothing is checked, not even the dataset name; with a null
     * types map only the dataset name is checked.
     */
    public static void validateDatasetAndFieldNames(String datasetName,
        TypeEnvironment outputTypeEnv, List<NodePropertyError> errors) {
        Preconditions.checkNotNull(errors, "errors list should not be null");
        if (outputTypeEnv == null) {
            // Nothing to validate without an output type environment.
            return;
        }
        validateDatasetOrFieldNameFormat(datasetName, Name_Type.DATASETNAME, errors);
        if (outputTypeEnv.getTypes() == null) {
            return;
        }
        // Each output column name is checked by the field rules, which cover only null, empty and
        // length.
        for (Map.Entry<String, FieldType> entry : outputTypeEnv.getTypes().entrySet()) {
            String fieldName = entry.getKey();
            validateDatasetOrFieldNameFormat(fieldName, Name_Type.FIELDNAME, errors);
        }
    }
    /**
     * Traced example: "9 my-field__" gets the prefix "X9 my-field__", drops the space and hyphen
     * to give "X9myfield__", collapses the underscores to "X9myfield_", and loses the trailing
     * underscore to give "X9myfield".
     */
    public static String renameMalformedFieldNameToQualifiedName(String name) {
        // A null name throws NullPointerException, not a recorded error.
        Preconditions.checkNotNull(name, "name should not be null");

        String qualifiedName = name;
        int originalNameLen = name.length();

        // Qualified Field names must begin with a letter
        String first = qualifiedName.substring(0, 1);
        if(!START_WITH_A_LETTER_COMPILED_PATTERN.matcher(first).matches() ) {
            qualifiedName = "X" + qualifiedName;
        }

        // Field names must contain only alphanumeric characters and underscores
        // Remove any other special characters
        final Pattern PATTERN_COMPILED_ONLY_ALPHANUMERIC_AND_UNDERSCORES=
            Pattern.compile(patternMiddleSubstringOnlyContainAlphanumericAndUnderscore(originalNameLen, 0));
        // The quantifier is sized from the original length, so after an "X" prefix the match fails
        // and replaceAll runs; removing nothing from a string that is already valid leaves it
        // unchanged.
        if (!PATTERN_COMPILED_ONLY_ALPHANUMERIC_AND_UNDERSCORES.matcher(qualifiedName).matches()) {
            qualifiedName = qualifiedName.replaceAll("([^a-zA-Z0-9_])","");
        }

        // Runs after character removal, because removing characters can leave underscores next to
        // each other, as in "a_-_b".
        qualifiedName = qualifiedName.replaceAll("[_]{2,}", "_"); // Replace consecutive
        // underscores

        while (qualifiedName.length() > MAX_LENGTH_FIELD_NAME || qualifiedName.substring(qualifiedName.length() - 1).equals("_")) {
            // Removes one character on each pass, first any length past MAX_LENGTH_FIELD_NAME,
            // then any trailing underscores that the cut exposes.
            qualifiedName = qualifiedName.substring(0, qualifiedName.length() - 1); // Trim trailing underscores and excess length
        }
        return qualifiedName;
    }

    /**
     * Adds nothing when the environment or its types map is null; otherwise one error for each
     * spatial column, plus at most one no-dimension error.
     */
    public static void addWarningsForInvalidColumns(TypeEnvironment outputTypeEnv, List<NodePropertyError> errors) {
        Preconditions.checkNotNull(errors, "errors list should not be null");
        if (outputTypeEnv != null && outputTypeEnv.getTypes() != null) {
            boolean hasDimensionField = false;
            for (Map.Entry<String, FieldType> entry : outputTypeEnv.getTypes().entrySet()) {
                FieldType originalFieldType = entry.getValue();
                // Reported by column name, once for each spatial column.
                if (CompilerUtilities.isSpatialField(originalFieldType)) {
                    SpatialTypeFieldNotSupported error = new SpatialTypeFieldNotSupported(
                        new TableauErrorCode(294421452),
                        "WriteToCrmAnalytics", entry.getKey());
                    errors.add(error);
                }
                // Only string, date, datetime and boolean types count as dimensions; numeric
                // columns do not.
                if (originalFieldType.typeUnion().equals(TypeUnion.STRING_UNION) ||
                    originalFieldType.typeUnion().equals(TypeUnion.DATE_UNION) ||
                    originalFieldType.typeUnion().equals(TypeUnion.DATETIME_UNION) ||
                    originalFieldType.typeUnion().equals(TypeUnion.BOOL_UNION)) {
                    hasDimensionField = true;
                }
            }
            // Also raised for an empty types map, since the flag stays false; for example, columns
            // that are all numeric give exactly one error.
            if (!hasDimensionField) {
                CrmAnalyticsFieldHasNoDimensionValues error = new CrmAnalyticsFieldHasNoDimensionValues(
                    new TableauErrorCode(1725754278),
                    "WriteToCrmAnalytics");
                errors.add(error);
            }
        }
    }
}
