/*
 * Value type for a year.quarter.index release number together with its display string, with
 * Jackson annotations naming the JSON properties. Ordering compares year, then quarter, then
 * index; equals and hashCode use the same three numbers and ignore the string, so two versions
 * differing only in their string are equal and compare as 0.
 */
package com.vallalor.loom.doc.versioning;

import com.fasterxml.jackson.annotation.JsonProperty;

// Models the YYYY.Q.R software release version system
// where Y is the release year; 4 digits
//       Q is the quarter in which the release occurred
//       R is the index of the release within the quarter; since we allow multiple
//         within a quarter
public class MaestroSoftwareVersion implements Comparable<MaestroSoftwareVersion> {
    @JsonProperty("year")
    private final int year;
    @JsonProperty("quarterOfYear")
    private final int quarterOfYear;
    @JsonProperty("indexOfRelease")
    private final int indexOfRelease;
    @JsonProperty("versionString")
    private final String versionString;

    public MaestroSoftwareVersion(@JsonProperty("year") int year,
                                  @JsonProperty("quarterOfYear") int quarterOfYear,
                                  @JsonProperty("monthOfYear") int indexOfRelease,
                                  @JsonProperty("versionString") String versionString) {
        this.year = year;
        this.quarterOfYear = quarterOfYear;
        this.indexOfRelease = indexOfRelease;
        this.versionString = versionString;
    }

    @Override
    public int compareTo(MaestroSoftwareVersion otherVersion) {
        // A later field decides only when all earlier ones tie, and the sign of the difference
        // gives the order: 2019.4.2 against 2020.1.1 returns 2019 - 2020 = -1 without looking at
        // quarter or index.
        if (this.year != otherVersion.year) {
            return this.year - otherVersion.year;
        }

        if (this.quarterOfYear != otherVersion.quarterOfYear) {
            return this.quarterOfYear - otherVersion.quarterOfYear;
        }

        if (this.indexOfRelease != otherVersion.indexOfRelease) {
            return this.indexOfRelease - otherVersion.indexOfRelease;
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        MaestroSoftwareVersion that = (MaestroSoftwareVersion) o;

        // Checks the same three numbers as compareTo, so equals is true exactly when compareTo
        // returns 0; versionString is never compared.
        if (this.year != that.year) { return false; }

        if (this.quarterOfYear != that.quarterOfYear) { return false; }

        if (this.indexOfRelease != that.indexOfRelease) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the fields equals uses, so equal versions with different strings share a
        // hash and can be used as keys in hash maps and sets.
        int result = this.year;
        result = 31 * result + this.quarterOfYear;
        result = 31 * result + this.indexOfRelease;
        return result;
    }

    public int getYear() {
        return year;
    }

    public int getQuarterOfYear() {
        return quarterOfYear;
    }

    public int getIndexOfRelease() {
        return indexOfRelease;
    }

    public String getVersionString() {
        return versionString;
    }

    public static MaestroSoftwareVersion getMinimumSoftwareVersion(MaestroSoftwareVersion version1,
                                                                   MaestroSoftwareVersion version2) {
        return version1.compareTo(version2) < 0 ? version2 : version1;
    }
}
