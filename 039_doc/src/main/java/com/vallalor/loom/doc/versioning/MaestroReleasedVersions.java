/*
 * Holds a fixed catalogue of release versions as constants plus an array listing them, and answers
 * questions against that catalogue: a sorted copy, lookup by version string, whether a version
 * counts as released, whether it is at or before the base version, and which version is current. A
 * flag from FeatureFlags switches the current version to a far-future one and lets that one count
 * as released, while the string lookup accepts the future version regardless of the flag. Ordering
 * comes from MaestroSoftwareVersion.compareTo and matching from its equals. Nothing here is
 * changed after class initialisation; every method only reads the constants and the array.
 */
package com.vallalor.loom.doc.versioning;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FeatureFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaestroReleasedVersions {

    private static Logger LOGGER = LoggerFactory.getLogger(MaestroReleasedVersions.class);

    /**
     * Placed far beyond every listed release so it sorts after all of them; it is kept out of
     * MAESTRO_VERSIONS, so the sorted list never contains it, and the lookup and release check
     * test for it on their own.
     */
    public static final MaestroSoftwareVersion MAESTRO_FUTURE =
            new MaestroSoftwareVersion(2200, 1, 1, "2200.1.1");

    // A new version needs both a constant here and an entry in MAESTRO_VERSIONS
    public static final MaestroSoftwareVersion MAESTRO_2018_1_1 =
            new MaestroSoftwareVersion(2018, 1, 1, "2018.1.1");

    public static final MaestroSoftwareVersion MAESTRO_2018_1_2 =
            new MaestroSoftwareVersion(2018, 1, 2, "2018.1.2");

    public static final MaestroSoftwareVersion MAESTRO_2018_2_1 =
            new MaestroSoftwareVersion(2018, 2, 1, "2018.2.1");

    public static final MaestroSoftwareVersion MAESTRO_2018_2_2 =
            new MaestroSoftwareVersion(2018, 2, 2, "2018.2.2");

    public static final MaestroSoftwareVersion MAESTRO_2018_2_3 =
            new MaestroSoftwareVersion(2018, 2, 3, "2018.2.3");

    public static final MaestroSoftwareVersion MAESTRO_2018_3_1 =
            new MaestroSoftwareVersion(2018, 3, 1, "2018.3.1");

    public static final MaestroSoftwareVersion MAESTRO_2018_3_2 =
            new MaestroSoftwareVersion(2018, 3, 2, "2018.3.2");

    public static final MaestroSoftwareVersion MAESTRO_2018_3_3 =
            new MaestroSoftwareVersion(2018, 3, 3, "2018.3.3");

    public static final MaestroSoftwareVersion MAESTRO_2019_1_1 =
            new MaestroSoftwareVersion(2019, 1, 1, "2019.1.1");

    public static final MaestroSoftwareVersion MAESTRO_2019_1_2 =
            new MaestroSoftwareVersion(2019, 1, 2, "2019.1.2");

    public static final MaestroSoftwareVersion MAESTRO_2019_1_3 =
            new MaestroSoftwareVersion(2019, 1, 3, "2019.1.3");

    public static final MaestroSoftwareVersion MAESTRO_2019_1_4 =
            new MaestroSoftwareVersion(2019, 1, 4, "2019.1.4");

    public static final MaestroSoftwareVersion MAESTRO_2019_2_1 =
            new MaestroSoftwareVersion(2019, 2, 1, "2019.2.1");

    public static final MaestroSoftwareVersion MAESTRO_2019_2_2 =
            new MaestroSoftwareVersion(2019, 2, 2, "2019.2.2");

    public static final MaestroSoftwareVersion MAESTRO_2019_2_3 =
            new MaestroSoftwareVersion(2019, 2, 3, "2019.2.3");

    public static final MaestroSoftwareVersion MAESTRO_2019_3_1 =
            new MaestroSoftwareVersion(2019, 3, 1, "2019.3.1");

    public static final MaestroSoftwareVersion MAESTRO_2019_3_2 =
            new MaestroSoftwareVersion(2019, 3, 2, "2019.3.2");

    public static final MaestroSoftwareVersion MAESTRO_2019_4_1 =
            new MaestroSoftwareVersion(2019, 4, 1, "2019.4.1");

    public static final MaestroSoftwareVersion MAESTRO_2019_4_2 =
            new MaestroSoftwareVersion(2019, 4, 2, "2019.4.2");

    public static final MaestroSoftwareVersion MAESTRO_2020_1_1 =
            new MaestroSoftwareVersion(2020, 1, 1, "2020.1.1");

    public static final MaestroSoftwareVersion MAESTRO_2020_1_2 =
            new MaestroSoftwareVersion(2020, 1, 2, "2020.1.2");

    public static final MaestroSoftwareVersion MAESTRO_2020_1_3 =
            new MaestroSoftwareVersion(2020, 1, 3, "2020.1.3");

    public static final MaestroSoftwareVersion MAESTRO_2020_1_4 =
            new MaestroSoftwareVersion(2020, 1, 4, "2020.1.4");

    public static final MaestroSoftwareVersion MAESTRO_2020_1_5 =
            new MaestroSoftwareVersion(2020, 1, 5, "2020.1.5");

    public static final MaestroSoftwareVersion MAESTRO_2020_2_1 =
            new MaestroSoftwareVersion(2020, 2, 1, "2020.2.1");

    public static final MaestroSoftwareVersion MAESTRO_2020_2_2 =
            new MaestroSoftwareVersion(2020, 2, 2, "2020.2.2");

    public static final MaestroSoftwareVersion MAESTRO_2020_3_1 =
            new MaestroSoftwareVersion(2020, 3, 1, "2020.3.1");

    public static final MaestroSoftwareVersion MAESTRO_2020_3_2 =
            new MaestroSoftwareVersion(2020, 3, 2, "2020.3.2");

    public static final MaestroSoftwareVersion MAESTRO_2020_3_3 =
            new MaestroSoftwareVersion(2020, 3, 3, "2020.3.3");

    public static final MaestroSoftwareVersion MAESTRO_2020_4_1 =
            new MaestroSoftwareVersion(2020, 4, 1, "2020.4.1");

    public static final MaestroSoftwareVersion MAESTRO_2021_1_1 =
            new MaestroSoftwareVersion(2021, 1, 1, "2021.1.1");

    public static final MaestroSoftwareVersion MAESTRO_2021_1_2 =
            new MaestroSoftwareVersion(2021, 1, 2, "2021.1.2");

    public static final MaestroSoftwareVersion MAESTRO_2021_1_3 =
            new MaestroSoftwareVersion(2021, 1, 3, "2021.1.3");

    public static final MaestroSoftwareVersion MAESTRO_2021_1_4 =
            new MaestroSoftwareVersion(2021, 1, 4, "2021.1.4");

    public static final MaestroSoftwareVersion MAESTRO_2021_2_1 =
            new MaestroSoftwareVersion(2021, 2, 1, "2021.2.1");

    public static final MaestroSoftwareVersion MAESTRO_2021_2_2 =
            new MaestroSoftwareVersion(2021, 2, 2, "2021.2.2");

    public static final MaestroSoftwareVersion MAESTRO_2021_3_1 =
            new MaestroSoftwareVersion(2021, 3, 1, "2021.3.1");

    public static final MaestroSoftwareVersion MAESTRO_2021_3_2 =
            new MaestroSoftwareVersion(2021, 3, 2, "2021.3.2");

    public static final MaestroSoftwareVersion MAESTRO_2021_4_1 =
            new MaestroSoftwareVersion(2021, 4, 1, "2021.4.1");

    public static final MaestroSoftwareVersion MAESTRO_2022_1_1 =
        new MaestroSoftwareVersion(2022, 1, 1, "2022.1.1");

    public static final MaestroSoftwareVersion MAESTRO_2022_1_2 =
        new MaestroSoftwareVersion(2022, 1, 2, "2022.1.2");

    public static final MaestroSoftwareVersion MAESTRO_2022_2_1 =
        new MaestroSoftwareVersion(2022, 2, 1, "2022.2.1");

    public static final MaestroSoftwareVersion MAESTRO_2022_3_1 =
        new MaestroSoftwareVersion(2022, 3, 1, "2022.3.1");

    public static final MaestroSoftwareVersion MAESTRO_2022_4_1 =
        new MaestroSoftwareVersion(2022, 4, 1, "2022.4.1");

    public static final MaestroSoftwareVersion MAESTRO_2023_1_1 =
        new MaestroSoftwareVersion(2023, 1, 1, "2023.1.1");

    public static final MaestroSoftwareVersion MAESTRO_2023_2_1 =
        new MaestroSoftwareVersion(2023, 2, 1, "2023.2.1");

    public static final MaestroSoftwareVersion MAESTRO_2023_3_1 =
        new MaestroSoftwareVersion(2023, 3, 1, "2023.3.1");

    /**
     * From 2024 the release index starts at 0 instead of 1; ordering is unaffected because year
     * and quarter are compared first, so 2024.1.0 still sorts after 2023.3.1.
     */
    public static final MaestroSoftwareVersion MAESTRO_2024_1_0 =
            new MaestroSoftwareVersion(2024, 1, 0, "2024.1.0");

    public static final MaestroSoftwareVersion MAESTRO_2024_2_0 =
            new MaestroSoftwareVersion(2024, 2, 0, "2024.2.0");

    public static final MaestroSoftwareVersion MAESTRO_2025_1_0 =
            new MaestroSoftwareVersion(2025, 1, 0, "2025.1.0");

    public static final MaestroSoftwareVersion MAESTRO_2025_2_0 =
            new MaestroSoftwareVersion(2025, 2, 0, "2025.2.0");

    public static final MaestroSoftwareVersion MAESTRO_2025_3_0 =
            new MaestroSoftwareVersion(2025, 3, 0, "2025.3.0");

    /**
     * Backing table for the sorted list, the string lookup and the release check. A constant left
     * out of it makes the lookup throw for its string and the release check return false for it.
     * Ordering does not rely on array order because the list method sorts a copy, but the lookup
     * returns the first match, so a repeated version string would resolve to the earlier entry.
     */
    private static MaestroSoftwareVersion[] MAESTRO_VERSIONS = new MaestroSoftwareVersion[]{
            MAESTRO_2018_1_1,
            MAESTRO_2018_1_2,
            MAESTRO_2018_2_1,
            MAESTRO_2018_2_2,
            MAESTRO_2018_2_3,
            MAESTRO_2018_3_1,
            MAESTRO_2018_3_2,
            MAESTRO_2018_3_3,
            MAESTRO_2019_1_1,
            MAESTRO_2019_1_2,
            MAESTRO_2019_1_3,
            MAESTRO_2019_1_4,
            MAESTRO_2019_2_1,
            MAESTRO_2019_2_2,
            MAESTRO_2019_2_3,
            MAESTRO_2019_3_1,
            MAESTRO_2019_3_2,
            MAESTRO_2019_4_1,
            MAESTRO_2019_4_2,
            MAESTRO_2020_1_1,
            MAESTRO_2020_1_2,
            MAESTRO_2020_1_3,
            MAESTRO_2020_1_4,
            MAESTRO_2020_1_5,
            MAESTRO_2020_2_1,
            MAESTRO_2020_2_2,
            MAESTRO_2020_3_1,
            MAESTRO_2020_3_2,
            MAESTRO_2020_3_3,
            MAESTRO_2020_4_1,
            MAESTRO_2021_1_1,
            MAESTRO_2021_1_2,
            MAESTRO_2021_1_3,
            MAESTRO_2021_1_4,
            MAESTRO_2021_2_1,
            MAESTRO_2021_2_2,
            MAESTRO_2021_3_1,
            MAESTRO_2021_3_2,
            MAESTRO_2021_4_1,
            MAESTRO_2022_1_1,
            MAESTRO_2022_1_2,
            MAESTRO_2022_2_1,
            MAESTRO_2022_3_1,
            MAESTRO_2022_4_1,
            MAESTRO_2023_1_1,
            MAESTRO_2023_2_1,
            MAESTRO_2023_3_1,
            MAESTRO_2024_1_0,
            MAESTRO_2024_2_0,
            MAESTRO_2025_1_0,
            MAESTRO_2025_2_0,
            MAESTRO_2025_3_0
    };

    public static List<MaestroSoftwareVersion> getOrderedMaestroReleasedVersions() {
        // A fresh list is built on every call, so callers may change it without affecting the
        // table; sorting by compareTo makes it ascending by year, then quarter, then index, even
        // if the array were out of order.
        ArrayList<MaestroSoftwareVersion> result = new ArrayList<>();
        for (MaestroSoftwareVersion version : MAESTRO_VERSIONS) {
            result.add(version);
        }
        Collections.sort(result);
        return result;
    }

    private static MaestroSoftwareVersion getBaseMaestroReleasedVersion() {
        // The base version; the check below counts it and every earlier version as base.
        return MAESTRO_2018_1_2;
    }

    /**
     * @return True, when the software version is older than or equal to
     * getBaseMaestroReleasedVersion
     */
    public static boolean isBaseMaestroSoftwareVersion(MaestroSoftwareVersion softwareVersion) {
        // Base compared against the argument: a result of zero or more means the argument is at or
        // before 2018.1.2. For 2018.1.1, year and quarter tie and the index gives 2 - 1 = 1, so
        // true; for 2018.2.1 the quarter gives 1 - 2 = -1, so false.
        return getBaseMaestroReleasedVersion().compareTo(softwareVersion) >= 0;
    }

    public static MaestroSoftwareVersion getCurrentMaestroReleasedVersion() {
        // The flag is read on every call, so the version returned follows the flag's state at the
        // time of the call.
        if (FeatureFlags.isFutureFeatureFlagEnabled()) {
            return MAESTRO_FUTURE;
        }
        return MAESTRO_2025_3_0;
    }

    public static MaestroSoftwareVersion getMaestroSoftwareVersionByVersionString(String versionString) {
        // The future version resolves by its string whether or not the flag is on, unlike the
        // release check below.
        if (MAESTRO_FUTURE.getVersionString().equals(versionString)) {
        		return MAESTRO_FUTURE;
        }
        for (MaestroSoftwareVersion version : MAESTRO_VERSIONS) {
            if (version.getVersionString().equals(versionString)) {
                return version;
            }
        }
        // Reached for any unknown string, including null, because equals on a non-null string
        // returns false for null. The error is logged first, then checkArgument(false) throws
        // IllegalArgumentException, so the null return after it is never reached.
        LOGGER.error(String.format("Not defined version:%s", versionString));
        // Precondition to assert that the given version string is found
        Preconditions.checkArgument(false);
        return null;
    }

    public static boolean IsReleasedMaestroSoftwareVersion(MaestroSoftwareVersion softwareVersion) {
        // The future version counts as released only while the flag is on; a compareTo result of 0
        // means the same year, quarter and index. With the flag on, a null argument fails in
        // compareTo with a NullPointerException; with it off, null matches no entry and false is
        // returned.
        if (FeatureFlags.isFutureFeatureFlagEnabled() && softwareVersion.compareTo(MAESTRO_FUTURE) == 0) {
            return true;
        }
        for (MaestroSoftwareVersion version : MAESTRO_VERSIONS) {
            // Matching uses equals, which ignores the version string, so a version built with the
            // same three numbers but a different string still counts as released.
            if (version.equals(softwareVersion)) {
                return true;
            }
        }
        return false;
    }

}
