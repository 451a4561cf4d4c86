/*
 * Helpers for the v34 semantic service wrappers: they turn plain Java values into distinct-value
 * entries, convert epoch milliseconds to XMLGregorianCalendar, take the last segment of a field
 * concept URI, and check a field concept's indexing status. Every status check goes through
 * getFieldConceptStatus, which builds a new IndexingStatusApiRunner from the given request handler
 * and auth info on each call. isFieldConceptReadyToUse and hasMatchingFieldConcept then read the
 * error, completion and version of the status it returns.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.base.Preconditions;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.v34.DistinctValueType;
import com.vallalor.maestro.vizportal.restApi.v34.ObjectFactory;
import com.vallalor.maestro.vizportal.restApi.v34.SemanticsValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils
{
    public static long WRONG_FIELD_CONCEPT_VERSION = -1;
    private final static Logger logger = LoggerFactory.getLogger(Utils.class);

    /**
     * Requires a non-null, non-empty array, otherwise Preconditions throws
     * IllegalArgumentException. Each element becomes one entry in input order with frequency fixed
     * at 1, so duplicates stay as separate entries; e.g. {"a", "a", 3} gives two string entries
     * and one number entry of 3.0.
     */
    public static java.util.List<DistinctValueType> createDistinctValueList(ObjectFactory factory, Object[] listFormValues)
    {
        Preconditions.checkArgument(listFormValues != null && listFormValues.length > 0);
        factory.createDistinctValueListType();
        java.util.List<DistinctValueType> values = new ArrayList<>();

        for(Object value : listFormValues)
        {
            DistinctValueType distinctValueType = new DistinctValueType();
            distinctValueType.setValue(createSemanticsValueFromObject(value));
            distinctValueType.setFrequency(1L);
            values.add(distinctValueType);
        }
        return values;
    }

    /**
     * Picks exactly one setter by runtime type, and a null value fails the precondition. Only
     * Double, Integer and Float count as numbers and are widened to double, so a Long or
     * BigDecimal reaches the exception like any other unlisted type.
     */
    private static SemanticsValueType createSemanticsValueFromObject(Object value)
    {
        Preconditions.checkArgument(value != null);
        SemanticsValueType ret = new SemanticsValueType();
        if (value instanceof Double || value instanceof Integer || value instanceof Float)
        {
            ret.setNumberValue(((Number)value).doubleValue());
        }
        else if (value instanceof String)
        {
            ret.setStringValue((String)value);
        }
        else if(value instanceof XMLGregorianCalendar || value instanceof Date)
        {
            // A Date goes through its epoch milliseconds and so ends up in the JVM's default time
            // zone; an XMLGregorianCalendar is stored as given.
            ret.setTimeValue(value instanceof Date
                    ? toXMLGregorianCalendar(((Date)value).getTime())
                    : (XMLGregorianCalendar)value);
        }
        else if (value instanceof Boolean)
        {
            ret.setBoolValue((Boolean)value);
        }
        else
        {
            throw new RuntimeException("Unknown semantic type for value " + value);
        }

        return ret;
    }

    /**
     * Returns the text after the last slash: "x/y/fc1" gives "fc1", and a string with no slash
     * comes back whole. String.split drops trailing empty strings, so "x/y/" gives "y".
     */
    public static String getFieldConceptKeyFromUri(String fieldConceptUri) {
        if (fieldConceptUri == null || fieldConceptUri.isEmpty()) {
            return null;
        }

        String[] parts = fieldConceptUri.split("/");
        return parts[parts.length - 1];
    }

    /**
     * The GregorianCalendar uses the JVM default time zone, so the XML value carries that zone's
     * offset. The checked exception is rethrown unchecked, with the millisecond value in the
     * message.
     */
    public static javax.xml.datatype.XMLGregorianCalendar toXMLGregorianCalendar(long timeInMillis)
    {
        try
        {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(timeInMillis);
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        }
        catch (DatatypeConfigurationException ex)
        {
            throw  new RuntimeException(String.format("Unable to convert date '%s' to an XMLGregorianCalendar object", timeInMillis));
        }
    }

    public static IndexingStatusApiRunner.IndexingStatus getFieldConceptStatus(
            String fieldConceptUriToVerify,
            VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler,
            VizportalAuthInfo authInfo)
    {
        if (fieldConceptUriToVerify == null)
        {
            return null;
        }

        IndexingStatusApiRunner indexingStatusApiRunner = new IndexingStatusApiRunner(vizportalRestApiHttpRequestHandler, authInfo);
        return indexingStatusApiRunner.run(fieldConceptUriToVerify);
    }

    public static boolean isFieldConceptReadyToUse(
            String fieldConceptUriToVerify,
            VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler,
            VizportalAuthInfo authInfo)
    {
        // A null URI gives a null status and therefore false here, whereas hasMatchingFieldConcept
        // treats a null URI as a match.
        IndexingStatusApiRunner.IndexingStatus fcIndexingStatus = getFieldConceptStatus(fieldConceptUriToVerify, vizportalRestApiHttpRequestHandler, authInfo);
        if (fcIndexingStatus != null && !fcIndexingStatus.hasError() && fcIndexingStatus.isIndexingComplete())
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true when no URI is given. Otherwise the status must exist, be complete, have no
     * error and report exactly the start version: a start version of 5 against an index version of
     * 6 gives false.
     */
    public static boolean hasMatchingFieldConcept(
            String fieldConceptUriToVerify,
            long fieldConceptStartVersion,
            VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler,
            VizportalAuthInfo authInfo)
    {
        if (fieldConceptUriToVerify == null)
        {
            return true;
        }

        IndexingStatusApiRunner.IndexingStatus indexingStatus = getFieldConceptStatus(fieldConceptUriToVerify, vizportalRestApiHttpRequestHandler, authInfo);
        if (indexingStatus == null || !indexingStatus.isIndexingComplete() || indexingStatus.hasError())
        {
            return false;
        }

        if (indexingStatus.getIndexVersion() != fieldConceptStartVersion)
        {
            return false;
        }
        return true;
    }
}
