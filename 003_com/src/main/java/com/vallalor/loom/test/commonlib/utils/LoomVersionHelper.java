/*
 * Exposes a fixed build number and branch name through static getters; nothing here changes them.
 */
package com.vallalor.loom.test.commonlib.utils;

public class LoomVersionHelper {
    private static String buildNumber = "0.0.0.1";
    private static String branch = "loom-dev";

    public static String getBuildNumber() {
        return buildNumber;
    }

    public static String getBranch() {
        return branch;
    }
}
