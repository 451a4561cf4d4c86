/*
 * Adapts a function that may throw MaestroDocumentException to Guava's Function: implementers
 * write applyWithThrow, and apply calls it.
 */
package com.vallalor.flowdocument.library.service;

import com.google.common.base.Function;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;

@FunctionalInterface
public interface IFlowDocumentExceptionThrowingFunction<T, R> extends Function<T, R> {
    @Override
    default R apply(final T dataId) {
        try {
            return applyWithThrow(dataId);
        } catch (MaestroDocumentException e) {
            // Rethrows the exception unchecked, keeping the original as its cause.
            throw new RuntimeException(e);
        }
    }

    R applyWithThrow(T dataId) throws MaestroDocumentException;
}
