package com.vallalor.loom.lang.backend;

/**
 * Helpers for writing logical-model values into AQL.
 */
public final class LogicalModelAqlCompiler
{
    private LogicalModelAqlCompiler()
    {
    }

    /**
     * Encodes a string literal for AQL: the text is wrapped in double quotes and inner quotes are
     * doubled, so he"y becomes "he""y". A value that is already an encoded literal (wrapped in
     * quotes, every inner quote doubled) is returned unchanged, so encoding twice is harmless.
     */
    public static String encodeString(String value)
    {
        if (value == null || isEncoded(value))
        {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }

    private static boolean isEncoded(String value)
    {
        if (value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"')
        {
            return false;
        }
        String inner = value.substring(1, value.length() - 1);
        return inner.replace("\"\"", "").indexOf('"') < 0;
    }
}
