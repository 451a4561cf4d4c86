/*
 * Wraps each string value that may be sent as telemetry in an immutable object built only through
 * the static factory methods, each of which fixes the tracking id and the two LtOwners entries for
 * its kind of value. Most factories store their argument unchanged. A few read the value from the
 * default Locale or from system properties instead. GetVersion, GetErrorId, GetNodeInfo and
 * GetFlowErrorText reshape or screen their input first. toString returns the wrapped value, which
 * is how LtEventPayloadEntry turns an approved string into the text it records.
 */
package com.vallalor.loom.common.telemetry;

import com.google.common.collect.SetMultimap;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that wraps approved strings to send via telemetry. Each approved string carries
 * the id of its tracking item together with its dev owner and PM owner.
 */
public class LtApprovedString
{
    /**
     * Used only by the four factories that read the environment, to log a read that throws.
     */
    private static final Logger logger = LoggerFactory.getLogger(LtApprovedString.class);

    /**
     * The text that gets recorded; a pass-through factory given null stores null here, since only
     * some factories substitute the empty string.
     */
    public final String value;
    /**
     * Tracking id fixed by each factory; several factories share the same id.
     */
    public final int tfsId;
    public final LtOwners devOwner;
    public final LtOwners pmOwner;

    /**
     * Private so that every instance comes from one of the factories below, which keeps each value
     * paired with its id and owners.
     */
    private LtApprovedString(final String value, final int tfsId, final LtOwners devOwner, final LtOwners pmOwner) {
        this.value = value;
        this.tfsId = tfsId;
        this.devOwner = devOwner;
        this.pmOwner = pmOwner;
    }

    /**
     * Pass-through factory: the argument is stored as given, with no check and no null
     * replacement; the other pass-through factories below work the same way and differ only in the
     * id and owners they attach.
     */
    public static LtApprovedString GetConnectionClass(final String connectionClassName) {
        return new LtApprovedString(connectionClassName, 640824, LtOwners.EHaynes, LtOwners.MKetama);
    }

    public static LtApprovedString GetInputConnectionClassName(final String connectionClass) {
        return new LtApprovedString(connectionClass, 727949, LtOwners.MGoncalves, LtOwners.YShoukry);
    }

    /**
     * Reads the default locale's country; if that read throws, the warning is logged and the empty
     * string set above is sent instead, so the caller still gets an instance.
     */
    public static LtApprovedString GetCountryCode() {
        String countryCode = "";
        try {
            countryCode = Locale.getDefault().getCountry();
        } catch (final Exception ex) {
            logger.warn("failed to collect country code", ex);
        }
        return new LtApprovedString(countryCode, 727949, LtOwners.MGoncalves, LtOwners.YShoukry);
    }

    public static LtApprovedString GetLanguageCode() {
        String languageCode = "";
        try {
            languageCode = Locale.getDefault().getLanguage();
        } catch (final Exception ex) {
            logger.warn("failed to collect language code", ex);
        }
        return new LtApprovedString(languageCode, 727949, LtOwners.MGoncalves, LtOwners.YShoukry);
    }

    /**
     * System.getProperty returns null for an absent key without throwing, so the catch covers only
     * a thrown exception such as a SecurityException, and an absent key is stored as null.
     */
    public static LtApprovedString GetOsName() {
        String osName = "";
        try {
            osName = System.getProperty("os.name");
        } catch (final Exception ex) {
            logger.warn("failed to collect OS name", ex);
        }
        return new LtApprovedString(osName, 727949, LtOwners.MGoncalves, LtOwners.YShoukry);
    }

    public static LtApprovedString GetOsVersion() {
        String osVersion = "";
        try {
            osVersion = System.getProperty("os.version");
        } catch (final Exception ex) {
            logger.warn("failed to collect OS version", ex);
        }
        return new LtApprovedString(osVersion, 727949, LtOwners.MGoncalves, LtOwners.YShoukry);
    }

    public static LtApprovedString GetBuildVersion(final String buildVersion) {
        return new LtApprovedString(buildVersion, 732349, LtOwners.SOsborn, LtOwners.YShoukry);
    }

    /**
     * Records the map's toString form; a map holding a=1 and b=2 gives text like {a=1, b=2}, in
     * the map's own iteration order, and null gives the empty string.
     */
    public static LtApprovedString GetNodeInfo(final Map<String, Integer> nodeInfo) {
        return new LtApprovedString(nodeInfo != null ? nodeInfo.toString() : "", 753241, LtOwners.SOsborn, LtOwners.YShoukry);
    }

    /**
     * Keeps the version only if it consists solely of digits and dots: 4.1.0 is kept, while
     * 2.1-beta becomes the empty string, as does an empty input, since the pattern needs at least
     * one character.
     */
    public static LtApprovedString GetVersion(final String version) {
        var sanitized_version = version.matches("^[0-9.]+$") ? version : "";
        return new LtApprovedString(sanitized_version, 881029, LtOwners.ABraunstein, LtOwners.YShoukry);
    }

    public static LtApprovedString GetServerPlatform(final String platform) {
        return new LtApprovedString(platform, 881029, LtOwners.ABraunstein, LtOwners.YShoukry);
    }

    public static LtApprovedString GetServerConnectionAuthInfo(final String authInfo) {
        return new LtApprovedString(authInfo, 881029, LtOwners.ABraunstein, LtOwners.YShoukry);
    }

    public static LtApprovedString GetServerUserRole(final String role) {
        return new LtApprovedString(role, 881029, LtOwners.ABraunstein, LtOwners.YShoukry);
    }

    /**
     * Sends the multimap's toString form, or the empty string for null.
     */
    public static LtApprovedString GetFlowErrorText(final SetMultimap<String, String> maestroException) {
        return new LtApprovedString(maestroException != null ? maestroException.toString() : "", 934409, LtOwners.MKaur, LtOwners.YShoukry);
    }

    /**
     * Accepts an optional leading quote, one or more word characters or hyphens, the suffix Msg,
     * and an optional trailing quote; each quote is optional on its own, so an id quoted on only
     * one side also matches.
     */
    protected static Pattern allowedErrorIds = Pattern.compile("^\"?[\\w-]+Msg\"?$");
    /**
     * Replacement sent for any id that fails the pattern; it carries its own quotes, matching the
     * quoted form the pattern allows.
     */
    protected static String UNEXPECTED_ERROR_ID = "\"UnexpectedErrorIdMsg\"";

    /**
     * Null becomes the empty string; otherwise the whole id must match allowedErrorIds, so a
     * quoted "DiskFullMsg" passes unchanged, while DiskFull, or any id containing a space, is
     * replaced by UNEXPECTED_ERROR_ID.
     */
    public static LtApprovedString GetErrorId(final String errorId) {
        String approvedErrorId;
        if (errorId == null) {
            approvedErrorId = "";
        } else {
            Matcher errorIdMatcher = allowedErrorIds.matcher(errorId);
            if (errorIdMatcher.matches()) {
                approvedErrorId = errorId;
            } else {
                approvedErrorId = UNEXPECTED_ERROR_ID;
            }
        }
        return new LtApprovedString(approvedErrorId, 1167593, LtOwners.MDodson, LtOwners.YShoukry);
    }

    public static LtApprovedString GetTestExpectedString(final String testExpectedString) {
        return new LtApprovedString(testExpectedString, 949031, LtOwners.MGoncalves, LtOwners.MGoncalves);
    }

    public static LtApprovedString GetFilterCondition(final String condition) {
        return new LtApprovedString(condition, 1340845, LtOwners.MHunter, LtOwners.RCairnes);
    }

    public static LtApprovedString GetIncrementalOutputOperationType(final String incrementalOutputOperationType) {
        return new LtApprovedString(incrementalOutputOperationType, 1109647, LtOwners.MHunter, LtOwners.YShoukry);
    }

    public static LtApprovedString GetInputFilterSingleStringRepresentation(final String singleStringRepresentation) {
        return new LtApprovedString(singleStringRepresentation, 1340845, LtOwners.MHunter, LtOwners.RCairnes);
    }

    public static LtApprovedString GetNodeStatus(final String nodeStatus) {
        return new LtApprovedString(nodeStatus, 1109647, LtOwners.MHunter, LtOwners.YShoukry);
    }

    public static LtApprovedString GetNodeType(final String nodeType) {
        return new LtApprovedString(nodeType, 1109647, LtOwners.MHunter, LtOwners.YShoukry);
    }

    public static LtApprovedString GetOutputConnectionClassName(final String connectionClass) {
        return new LtApprovedString(connectionClass, 1109647, LtOwners.MHunter, LtOwners.YShoukry);
    }

    public static LtApprovedString GetOutputOperationType(final String outputOperationType) {
        return new LtApprovedString(outputOperationType, 1109647, LtOwners.MHunter, LtOwners.YShoukry);
    }

    public static LtApprovedString GetExeptionName (final String exceptionName) {
        return new LtApprovedString(exceptionName, 1246388, LtOwners.Sahe, LtOwners.YShoukry);
    }

    public static LtApprovedString GetTableauErrorCode (final String tableauErrorCode) {
        return new LtApprovedString(tableauErrorCode, 1246388, LtOwners.Sahe, LtOwners.YShoukry);
    }

    public static LtApprovedString GetTableauErrorSource (final String tableauErrorSource) {
        return new LtApprovedString(tableauErrorSource, 1246388, LtOwners.Sahe, LtOwners.YShoukry);
    }

    public static LtApprovedString getTableauStatusCode (final String tableauStatusCode) {
        return new LtApprovedString(tableauStatusCode, 1246388, LtOwners.Sahe, LtOwners.YShoukry);
    }

    public static LtApprovedString GetConnectionAuthenticationMechanism(final String authentication) {
        return new LtApprovedString(authentication, 1440921, LtOwners.KLittle, LtOwners.SKavindpadi);
    }

    /**
     * Returns the wrapped value itself, so String.valueOf in LtEventPayloadEntry yields exactly
     * this text.
     */
    @Override
    public String toString() {
        return value;
    }

}
