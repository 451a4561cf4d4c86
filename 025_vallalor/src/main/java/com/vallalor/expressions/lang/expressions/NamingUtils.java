package com.vallalor.expressions.lang.expressions;

public class NamingUtils {
    /**
     * Wraps a field name in brackets so it can be used in an expression
     */
    public static String nameToExpression(String name) {
        // Wraps the name in brackets, doubling each "]": "a]b" becomes "[a]]b]". A null name
        // throws NullPointerException.
        return "["
                // escape "]" characters by doubling them
                + name.replace("]", "]]")
                + "]";
    }
}
