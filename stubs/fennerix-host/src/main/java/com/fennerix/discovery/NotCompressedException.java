/* Stand-in for the discovery engine's NotCompressedException: compressing would not make the data smaller. */
package com.fennerix.discovery;

public class NotCompressedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotCompressedException(String message) {
        super(message);
    }
}
