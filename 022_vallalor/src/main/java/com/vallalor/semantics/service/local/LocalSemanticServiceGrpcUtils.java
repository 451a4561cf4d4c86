/*
 * Static helpers for the local service code: conversion between epoch milliseconds and protobuf
 * Timestamp, setters that skip null values, and callGrpcMethod, which turns a future-stub call
 * into a blocking call with retries. Retry decisions come from throwableIsRetriable, which accepts
 * only UNAVAILABLE or UNKNOWN gRPC statuses.
 */
package com.vallalor.semantics.service.local;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.Timestamp;
import com.vallalor.semantics.service.local.util.AggregateException;
import com.vallalor.semantics.service.local.util.Transient;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;

public class LocalSemanticServiceGrpcUtils {
  /**
   * Splits the milliseconds into seconds and a nanosecond remainder. Example: 1500 gives seconds 1
   * and nanos 500 * 1,000,000 = 500,000,000.
   */
  public static Timestamp toTimestamp(long epochMilli) {
    return Timestamp.newBuilder()
        .setSeconds(epochMilli / 1000)
        .setNanos((int)((epochMilli % 1000) * 1000000)).build();
  }

  public static long fromTimestamp(Timestamp timestamp) {
    // Nanos below a whole millisecond are dropped. Example: seconds 1 and nanos 999,999 give 1000.
    return timestamp.getSeconds() * 1000 + timestamp.getNanos() / 1000000;
  }

  /**
   * Calls the builder only with a non-null value, since protobuf builder setters throw
   * NullPointerException on null.
   */
  public static <A,G> void addToBuilderIfNotNull(A apiParam, Consumer<G> builderFunc, Function<A,G> conversionFunc) {
    if (apiParam != null) {
      builderFunc.accept(conversionFunc.apply(apiParam));
    }
  }

  public static <A> void addToBuilderIfNotNull(A apiParam, Consumer<A> builderFunc) {
    if (apiParam != null) {
      builderFunc.accept(apiParam);
    }
  }

  /**
   * Matches future-stub method references such as service::matchField, which take a request and
   * return a ListenableFuture.
   */
  interface GrpcMethod<grpcRequestType,grpcResponseType> {
    ListenableFuture<grpcResponseType> call(grpcRequestType grpcRequestType);
  }

  static <grpcRequestT, grpcResponseT> grpcResponseT callGrpcMethod(grpcRequestT request, GrpcMethod<grpcRequestT, grpcResponseT> method){
    try {
      // get() blocks the caller until the reply arrives. The call and the retry predicate are
      // handed to Transient.retry, and an AggregateException from it is printed and rethrown
      // wrapped in a RuntimeException.
      return Transient.retry(() -> method.call(request).get(), LocalSemanticServiceGrpcUtils::throwableIsRetriable);
    } catch (AggregateException e) {
      System.out.println("Exception while calling Grpc method");
      e.printStackTrace(System.out);
      throw new RuntimeException(e);
    }
  }

  private static boolean isUnavailable(StatusRuntimeException exception) {
    return exception.getStatus().getCode() == Status.Code.UNAVAILABLE ||
        exception.getStatus().getCode() == Status.Code.UNKNOWN;
  }

  /**
   * Classes are compared exactly, so subclasses of these exception types are never retried.
   */
  public static Boolean throwableIsRetriable(Throwable t) {
    // retry only on UNAVAILABLE or UNKNOWN status, thrown directly or wrapped in an ExecutionException
    if (t.getClass() == StatusRuntimeException.class) {
      return isUnavailable((StatusRuntimeException) t);
    } else if (t.getClass() == ExecutionException.class &&
                      t.getCause().getClass() == StatusRuntimeException.class) {
      return isUnavailable((StatusRuntimeException) t.getCause());
    }
    return false;
  }

}
