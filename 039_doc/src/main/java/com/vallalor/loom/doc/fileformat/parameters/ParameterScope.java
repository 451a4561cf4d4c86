/*
 * Keeps a map from parameter key to ParameterDefinition and lets definitions in only after
 * checking them. The checks run in a fixed order: the current value must parse for the declared
 * type, a definition not required for a flow run must carry a value, and the value must fit its
 * domain (any, list, range, binary or system). Any failure is raised as an
 * InvalidMaestroDocumentException holding a numeric code, a message key and optional arguments.
 * The legacy methods turn plain name/value pairs into string-typed definitions with an any domain,
 * then run the same checks.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnknownParameterException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterScope {
    private static final Logger logger = LoggerFactory.getLogger(ParameterScope.class);

    private static final String INVALID_NOT_INTEGER = "InvalidIntegerParameterMsg";
    private static final String INVALID_NOT_DOUBLE = "InvalidDoubleParameterMsg";
    private static final String INVALID_NOT_DATE = "InvalidDateParameterMsg";
    private static final String INVALID_NOT_BOOLEAN = "InvalidBooleanParameterMsg";
    private static final String INVALID_BOOLEAN_BUT_NOT_BINARY = "InvalidBooleanButNotBinaryMsg";
    private static final String INVALID_BINARY_BUT_NOT_BOOLEAN = "InvalidBinaryButNotBooleanMsg";
    private static final String INVALID_UNKNOWN_TYPE = "InvalidUnknownParameterTypeMsg";
    private static final String INVALID_NOT_REQUIRED_PARAMETER = "InvalidNotRequiredParameterMsg";
    private static final String INVALID_UNKNOWN_DOMAIN = "InvalidUnknownParameterDomainMsg";
    private static final String INVALID_CURRENT_VALUE_FOR_LIST_DOMAIN = "InvalidCurrentValueForListDomainMsg";
    private static final String INVALID_CURRENT_VALUE_OUTSIDE_RANGE = "InvalidCurrentValueOutsideRangeMsg";
    private static final String INVALID_CURRENT_VALUE_RANGE_STEP = "InvalidCurrentValueRangeStepMsg";
    private static final String INVALID_UNSUPPORTED_RANGE_TYPE = "InvalidUnsupportedParameterRangeType";
    private static final String INVALID_NOT_TIMESTAMP = "InvalidTimestampParameterMsg";

    /**
     * One shared instance; the attribute helpers test for it with equals to choose the empty-scope
     * cache.
     */
    public static final ParameterScope EMPTY = new ParameterScope();
    private Map<String, ParameterDefinition> parameters;

    public ParameterScope() {
        this.parameters = new HashMap<>();
    }

    /**
     * Returns the held map itself, so entries put through it do not pass through
     * validateParameterDefinition.
     */
    public Map<String, ParameterDefinition> getParameters() {
        return this.parameters;
    }

    /**
     * Every definition is validated before the map is taken, so on an exception the previous map
     * stays in place; on success the caller's map object is held directly.
     */
    public ParameterScope setParameters(Map<String, ParameterDefinition> parameters) throws InvalidMaestroDocumentException {
        for (ParameterDefinition paramDef : parameters.values()) {
            this.validateParameterDefinition(paramDef);
        }

        this.parameters = parameters;
        return this;
    }

    /**
     * Keys are parameter GUIDs matched against the map keys; a key with no definition is logged
     * and skipped rather than thrown.
     */
    public void setCurrentValues(Map<String, String> parameterGuidToCurrentValue) throws InvalidMaestroDocumentException, UnknownParameterException {
        for (Map.Entry<String, String> entry: parameterGuidToCurrentValue.entrySet()) {
            String parameterGuid = entry.getKey();
            String newValue = entry.getValue();

            ParameterDefinition paramDef = parameters.get(parameterGuid);
            if (paramDef == null) {
                logger.error("Flow parameters does not contain parameterGuid " + parameterGuid);
                continue;
            }
            // The new value is set on the stored definition before validation, so if the check
            // throws, that definition keeps the rejected value and the remaining entries are not
            // applied.
            paramDef.setCurrentValue(newValue);
            this.validateParameterDefinition(paramDef);
        }
    }

    // Used for legacy document deserialization
    public ParameterScope setParametersLegacy(Map<String, String> parameters)
            throws InvalidMaestroDocumentException {
        // Clearing first means a failing entry leaves the scope holding only the entries built
        // before it, in HashMap iteration order.
        this.parameters.clear();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Legacy values carry no type, so each becomes a string with an any domain; because it
            // is marked not required for a flow run, a null value fails
            // validateIsRequiredForFlowRun.
            ParameterDefinition def = new ParameterDefinition.ParameterDefinitionBuilder()
                    .withName(entry.getKey())
                    .withType("string")
                    .withCurrentValue(entry.getValue())
                    .withRequiredForFlowRun(false)
                    .withDomain(new ParameterAnyDomain())
                    .build();
            this.validateParameterDefinition(def);
            this.parameters.put(entry.getKey(), def);
        }
        return this;
    }

    /**
     * Returns null both when the key is absent and when its definition has a null current value.
     */
    public String lookupParameter(String params) {
        ParameterDefinition def = parameters.get(params);
        if (def == null) {
            return null;
        }
        return def.getCurrentValue();
    }

    public ParameterDefinition lookupParameterDefinition(String params) {
        return parameters.get(params);
    }

    /**
     * Returns the definition previously stored under that key, or null if there was none; an
     * invalid definition throws before the map changes.
     */
    public ParameterDefinition addParameter(String param, ParameterDefinition value) throws InvalidMaestroDocumentException {
        this.validateParameterDefinition(value);
        return parameters.put(param, value);
    }

    // Used for legacy document deserialization
    public ParameterDefinition addParameterLegacy(String param, String value) throws InvalidMaestroDocumentException {
        ParameterDefinition def = new ParameterDefinition.ParameterDefinitionBuilder()
                .withName(param)
                .withType("string")
                .withCurrentValue(value)
                .withRequiredForFlowRun(false)
                .withDomain(new ParameterAnyDomain())
                .build();
        this.validateParameterDefinition(def);
        return parameters.put(param, def);
    }

    public int size() {
        return parameters.size();
    }

    /**
     * Type is checked first so the range check can parse the value without its own error handling,
     * e.g. integer "abc" fails here with INVALID_NOT_INTEGER before validateRangeDomain calls
     * Integer.parseInt.
     */
    public void validateParameterDefinition(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        this.validateTypeDefinition(paramDef);
        this.validateIsRequiredForFlowRun(paramDef);
        this.validateParameterDomain(paramDef);
    }

    private void validateTypeDefinition(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        switch (paramDef.getType()) {
            case "integer":
                try {
                    // Integer.parseInt(null) throws NumberFormatException, so a null value is
                    // rejected here too.
                    Integer.parseInt(paramDef.getCurrentValue());
                } catch (NumberFormatException e) {
                    throw getInvalidMaestroDocumentException(-274820225, INVALID_NOT_INTEGER);
                }
                break;
            case "real":
                try {
                    // Unlike parseInt, Double.parseDouble(null) throws NullPointerException, hence
                    // the wider catch.
                    Double.parseDouble(paramDef.getCurrentValue());
                } catch (NumberFormatException | NullPointerException e) {
                    throw getInvalidMaestroDocumentException(495948999, INVALID_NOT_DOUBLE);
                }
                break;
            case "string":
                // any value is valid for a string type
                break;
            case "datetime":
            case "date":
                // Long.parseLong(null) throws NumberFormatException, so a null or non-numeric
                // value such as "2020-01-01" fails with INVALID_NOT_DATE.
                try {
                    // Dates are stored as epoch milliseconds
                    Instant.ofEpochMilli(Long.parseLong(paramDef.getCurrentValue()));
                } catch (NumberFormatException | DateTimeException e) {
                    throw getInvalidMaestroDocumentException(1314100210, INVALID_NOT_DATE);
                }
                break;
            // A boolean must use a binary domain; the value test ignores case, so "TRUE" passes
            // while null or "yes" throws INVALID_NOT_BOOLEAN.
            case "boolean":
                // The currentValue of a boolean is expected to be the string "true" or "false"
                if (!(paramDef.getDomain() instanceof ParameterBinaryDomain)) {
                    throw getInvalidMaestroDocumentException(1046185745, INVALID_BOOLEAN_BUT_NOT_BINARY);
                } else if (!Boolean.TRUE.toString().equalsIgnoreCase(paramDef.getCurrentValue()) &&
                           !Boolean.FALSE.toString().equalsIgnoreCase(paramDef.getCurrentValue())) {
                    throw getInvalidMaestroDocumentException(-1315044999, INVALID_NOT_BOOLEAN);
                }
                break;
            // Timestamp values are not parsed at all; only the system domain is required.
            case "timestamp":
                if (!(paramDef.getDomain() instanceof ParameterSystemDomain)) {
                    throw getInvalidMaestroDocumentException(905929054, INVALID_NOT_TIMESTAMP);
                }
                break;
            // Any other type string, including a case variant such as "Integer", lands here.
            default:
                throw getInvalidMaestroDocumentException(905929054, INVALID_UNKNOWN_TYPE);
        }
    }

    /**
     * A definition marked not required for a flow run must carry a value; this check alone lets a
     * required one have a null current value.
     */
    private void validateIsRequiredForFlowRun(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        if (!paramDef.isRequiredForFlowRun() && paramDef.getCurrentValue() == null){
            throw getInvalidMaestroDocumentException(-59384451, INVALID_NOT_REQUIRED_PARAMETER, paramDef.getName());
        }
    }

    /**
     * Unknown domain classes, and a null domain since instanceof is false for null, fall through
     * to INVALID_UNKNOWN_DOMAIN.
     */
    private void validateParameterDomain(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        if (paramDef.getDomain() instanceof ParameterAnyDomain) {
            // All values are allowed
        } else if (paramDef.getDomain() instanceof ParameterListDomain) {
            validateListDomain(paramDef);
        } else if (paramDef.getDomain() instanceof ParameterRangeDomain) {
            validateRangeDomain(paramDef);
        } else if (paramDef.getDomain() instanceof ParameterBinaryDomain) {
            validateBinaryDomain(paramDef);
        } else if (paramDef.getDomain() instanceof ParameterSystemDomain) {
            validateSystemDomain(paramDef);
        } else {
            throw getInvalidMaestroDocumentException(1738031412, INVALID_UNKNOWN_DOMAIN);
        }
    }

    private void validateListDomain(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        ParameterListDomain parameterListDomain = (ParameterListDomain) paramDef.getDomain();
        if (parameterListDomain.getValues().size() == 0 && paramDef.getCurrentValue() == null) {
            // An empty domain accepts a missing current value
            return;
        }
        // Iterate over Domain
        for (ParameterListEntry entry: parameterListDomain.getValues()) {
            // Matching is exact and case-sensitive; a null current value with a non-empty list
            // never matches and ends in the throw below.
            if (entry.getValue().equals(paramDef.getCurrentValue())) {
                return;
            }
        }
        throw getInvalidMaestroDocumentException(1791690516, INVALID_CURRENT_VALUE_FOR_LIST_DOMAIN);
    }

    /**
     * Only integer, real and date/datetime types can use a range domain; any other type reaches
     * the default branch and throws. The generic casts are unchecked and do not verify the stored
     * bound types.
     */
    private void validateRangeDomain(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        ParameterRangeDomain<Integer> intRangeDomain;
        ParameterRangeDomain<Double> doubleRangeDomain;
        ParameterRangeDomain<Long> dateRangeDomain;
        int currentValueInt;
        int incrementInt;
        double currentValueDouble;
        long currentValueLong;
        switch (paramDef.getType()) {
        case "integer":
            intRangeDomain = (ParameterRangeDomain<Integer>) paramDef.getDomain();
            currentValueInt = Integer.parseInt(paramDef.getCurrentValue());
            // Bounds are inclusive: with min 1 and max 10, both 1 and 10 pass.
            if (currentValueInt < intRangeDomain.getMinDataValue() || currentValueInt > intRangeDomain.getMaxDataValue()) {
                throw getInvalidMaestroDocumentException(-279990728, INVALID_CURRENT_VALUE_OUTSIDE_RANGE, intRangeDomain.getMinDataValue(), intRangeDomain.getMaxDataValue());
            }
            // The increment is read as a double and truncated, so 2.9 becomes 2; an increment that
            // truncates to 0 makes the % below throw ArithmeticException.
            incrementInt = (int) intRangeDomain.getDataValueIncrement();
            // Steps count from min, not from zero: min 1 with increment 3 accepts 1, 4 and 7 but
            // rejects 6, since (6-1)%3 is 2.
            if ((currentValueInt - intRangeDomain.getMinDataValue()) % incrementInt != 0) {
                throw getInvalidMaestroDocumentException(-1900279107, INVALID_CURRENT_VALUE_RANGE_STEP, intRangeDomain.getMinDataValue(), intRangeDomain.getMaxDataValue(), incrementInt);
            }
            break;
        case "real":
            doubleRangeDomain = (ParameterRangeDomain<Double>) paramDef.getDomain();
            currentValueDouble = Double.parseDouble(paramDef.getCurrentValue());
            if (currentValueDouble < doubleRangeDomain.getMinDataValue() || currentValueDouble > doubleRangeDomain.getMaxDataValue()) {
                throw getInvalidMaestroDocumentException(46443857, INVALID_CURRENT_VALUE_OUTSIDE_RANGE, doubleRangeDomain.getMinDataValue(), doubleRangeDomain.getMaxDataValue());
            }
            // Decimal remainder, e.g. min 0, increment 0.5: 1.5 leaves 0 and passes, 1.2 does not.
            if (isOffDoubleStep(currentValueDouble, doubleRangeDomain.getMinDataValue(), doubleRangeDomain.getDataValueIncrement())) {
                throw getInvalidMaestroDocumentException(1836504370, INVALID_CURRENT_VALUE_RANGE_STEP, doubleRangeDomain.getMinDataValue(), doubleRangeDomain.getMaxDataValue(), doubleRangeDomain.getDataValueIncrement());
            }
            break;
        case "datetime":
        case "date":
            dateRangeDomain = (ParameterRangeDomain<Long>) paramDef.getDomain();
            // Going through Number lets any boxed numeric bound convert to epoch milliseconds.
            long min = ((Number) dateRangeDomain.getMinDataValue()).longValue();
            long max = ((Number) dateRangeDomain.getMaxDataValue()).longValue();
            // The increment is truncated to whole milliseconds; a result of 0 makes the % check
            // throw ArithmeticException.
            long inc = Double.valueOf(dateRangeDomain.getDataValueIncrement()).longValue();
            currentValueLong = Long.parseLong(paramDef.getCurrentValue());

            if (currentValueLong < min || currentValueLong > max) {
                throw getInvalidMaestroDocumentException(1757254273, INVALID_CURRENT_VALUE_OUTSIDE_RANGE, min, max);
            }
            // E.g. min 1000, inc 500: 2500 leaves (2500-1000)%500 = 0 and passes, while 2600
            // leaves 100 and throws.
            if ((currentValueLong - min) % inc != 0) {
                throw getInvalidMaestroDocumentException(657648727, INVALID_CURRENT_VALUE_RANGE_STEP, min, max, inc);
            }
            break;
        default:
            throw getInvalidMaestroDocumentException(-2124065233, INVALID_UNSUPPORTED_RANGE_TYPE);
        }
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so 0.3 with min 0 and
     * increment 0.1 leaves remainder 0, whereas plain double % gives about 0.1 and would reject
     * it.
     */
    private static boolean isOffDoubleStep(double value, double min, double increment) {
        try {
            return BigDecimal.valueOf(value).subtract(BigDecimal.valueOf(min))
                    .remainder(BigDecimal.valueOf(increment)).signum() != 0;
        } catch (NumberFormatException | ArithmeticException e) {
            // Reached when a value is NaN or infinite (BigDecimal.valueOf throws
            // NumberFormatException) or the increment is zero (remainder throws
            // ArithmeticException); with increment 0 the double % yields NaN, which is != 0, so
            // the value counts as off-step.
            return (value - min) % increment != 0;
        }
    }

    /**
     * Together with the boolean branch of validateTypeDefinition, this makes binary domain and
     * boolean type require each other.
     */
    private void validateBinaryDomain(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        if (!"boolean".equals(paramDef.getType())) {
            throw getInvalidMaestroDocumentException(-466879709, INVALID_BINARY_BUT_NOT_BOOLEAN);
        }
    }

    /**
     * Mirrors the timestamp branch of validateTypeDefinition: system domain and timestamp type
     * must go together.
     */
    private void validateSystemDomain(ParameterDefinition paramDef) throws InvalidMaestroDocumentException {
        if (!"timestamp".equals(paramDef.getType())) {
            throw getInvalidMaestroDocumentException(-466879709, INVALID_NOT_TIMESTAMP);
        }
    }

    /**
     * Every validation error shares System source and INVALID_ARGUMENT status; only the numeric
     * code, message key and params differ.
     */
    private InvalidMaestroDocumentException getInvalidMaestroDocumentException(int errorCode, String errorMsgKey, Object... params) {
        return new InvalidMaestroDocumentException(new ServerStatusInfo(new TableauErrorCode(errorCode), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT), errorMsgKey, params);
    }
}
