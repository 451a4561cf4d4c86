package com.vallalor.threadutils;

/**
 * Wraps runnable instances with decorators.
 */
public interface IRunnableFactory {
    /**
     * Returns run wrapped by the decorators; the result may be run itself.
     */
    public Runnable wrapWithDecorators(Runnable run);
}
