package com.vallalor.grpc.utils;

import com.google.common.collect.Iterators;
import com.google.protobuf.ByteString;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.function.Function;

/**
 * Class containing the utilities for converting between a
 * Iterator&lt;ByteString&gt; and an InputStream
 *
 * @see ByteStringIterator
 */
public final class ByteStringIterators {
    private ByteStringIterators() {}

    /**
     * Converts a stream of Protobuf ByteStrings into an InputStream
     *
     * <p>
     * <b>IMPORTANT NOTE:</b> The InputStream must be closed after use.
     *
     * <pre>{@code
     * Iterator<ByteString> responseStream = SomeGrpcStub.getStuff(someGrpcRequest);
     * try(InputStream responseBytes = ByteStringIterators.toInputStream(responseStream)) {
     *      // read from responseBytes
     *  }
     * }</pre>
     *
     * @see SequenceInputStream
     *
     * @param byteStrings The iterator to lazily pull data from
     * @return A stream that can be used for processing the responses in a streaming fashion
     */
    public static InputStream toInputStream(Iterator<ByteString> byteStrings) {
        // Both transforms are lazy. A ByteString is pulled from the iterator only when
        // SequenceInputStream needs the next stream, so exceptions from the iterator come out of
        // reads on the returned stream.
        Enumeration<InputStream> responseStreams =
                Iterators.asEnumeration(Iterators.transform(byteStrings, ByteString::newInput));
        return new SequenceInputStream(responseStreams);
    }

    /**
     * Produces a series of ByteStrings from an InputStream.
     *
     * <p>
     * <b>IMPORTANT NOTE:</b> The InputStream must be closed after use.
     *
     * <pre>{@code
     * try(InputStream someByteStream = returnAnInputStream()) {
     *     Iterator<ByteString> chunks =
     *               ByteStringIterators.fromInputString(someByteStream, 64 * 1024);
     *     // consume chunks
     *  }
     * }</pre>
     *
     * @param inputStream The InputStream to break into ByteString chunks
     * @param chunkSize The maximum size of each ByteString chunk
     * @return An iterator that returns a chunk from a wrapped InputStream on every call to
     *         {@link Iterator#next()}
     */
    public static Iterator<ByteString> fromInputString(InputStream inputStream,
            int chunkSize) {
        // chunkSize is not checked here. See ByteStringIterator.readChunk for what a zero or
        // negative size does.
        return new ByteStringIterator(inputStream, chunkSize);
    }

    /**
     * Creates an iterator that will perform an error transformation action whenever a
     * {@link RuntimeException} is thrown from the wrapped iterator.
     *
     * <p>This is useful for transforming a {@link RuntimeException} thrown from gRPC calls
     * into another exception type.
     *
     * @param iterator An iterator to wrap
     * @param errorTransform A function that will receive runtime exceptions thrown by the wrapped
     *        iterator
     * @return An iterator that invokes the given action on a caught exception (thus allowing
     *         the exception thrown on output to differ from the exception thrown by the wrapped
     *         iterator)
     * @param <T> The type that the iterator produces
     */
    public static <T> Iterator<T> transformIteratorException(Iterator<T> iterator,
            Function<? super RuntimeException, ? extends RuntimeException> errorTransform) {
        // Exceptions that are not RuntimeExceptions are not caught by the wrapper and pass through
        // unchanged.
        return new ExceptionTransformIterator<>(iterator, errorTransform);
    }

    /**
     * Creates an iterator that will perform an error transformation action whenever a
     * {@link RuntimeException} is thrown from the wrapped iterator and if that exception is an
     * instance of the given class.
     *
     * <p>This is useful for transforming a specific {@link RuntimeException} thrown from gRPC calls
     * into another exception type.
     *
     * @param iterator An iterator to wrap
     * @param exceptionClass The Exception class that should be transformed
     * @param errorTransform Only invoked if exceptionClass is not null and the exception thrown
     *                  during iteration is an instance of exceptionClass
     * @return An iterator that invokes the given action on the exception (thus allowing the
     *         exception thrown on output to differ from the exception thrown by the wrapped
     *         iterator)
     * @param <T> The type that the iterator produces
     * @param <E> The runtime exception type to replace
     */
    public static <T, E extends RuntimeException> Iterator<T> transformIteratorException(
            Iterator<T> iterator, Class<E> exceptionClass,
            Function<E, ? extends RuntimeException> errorTransform) {
        // Exceptions that are not instances of exceptionClass reach the caller unchanged. A null
        // exceptionClass or errorTransform turns this into a plain pass-through.
        return transformIteratorException(iterator,
                ByteStringIterators.<RuntimeException, RuntimeException, E>runIfInputIsInstanceOf(
                        exceptionClass, errorTransform));
    }

    /**
     * Creates a function that applies {@code transform} to its input when the input is an
     * instance of {@code filterClass}, and otherwise returns the input unchanged.
     *
     * @param filterClass The class whose instances are passed to {@code transform}. If null, every
     *                    input is returned unchanged.
     * @param transform The function to apply to inputs that are instances of {@code filterClass}.
     *                  If null, every input is returned unchanged.
     * @return A function accepting the input {@code T}
     * @param <R> The output type of the returned function
     * @param <T> The input type to the returned function
     * @param <TFilter> The input type to {@code transform}
     */
    public static <R, T extends R, TFilter extends T> Function<T, ? extends R>
            runIfInputIsInstanceOf(Class<TFilter> filterClass,
                    Function<? super TFilter, ? extends R> transform) {
        // The cast to TFilter follows the isInstance check. The cast to R is unchecked and rests
        // on T extends R. For example, with BlockingStreamObserverIteratorException as
        // filterClass, an IllegalArgumentException is returned as is.
        return req -> (null != filterClass && null != transform && filterClass.isInstance(req))
                ? transform.apply((TFilter) req) : (R) req;
    }
}
