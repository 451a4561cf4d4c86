/*
 * One attribute key whose value equals its field name; it is public, static and not final.
 */
package com.vallalor.minerva.utils;

public class SelectIntoAttrs {
    public static String  SerialColumnName = "SerialColumnName";
}
