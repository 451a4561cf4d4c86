/*
 * Enumerates the basic parameter kinds; ListParamType tags itself with List.
 */
package com.vallalor.loom.doc.fileformat;

public enum BasicParamType {
    Bool,
    Char,
    File,
    Int,
    String,
    List,
    Map
}
