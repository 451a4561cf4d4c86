/*
 * Runs SDK calls passed as Suppliers and turns their failures into log output rather than
 * exceptions. On failure, response yields null, list yields an empty list, and the iterator
 * wrapper ends iteration or yields null. logError picks the level: service errors with a listed
 * code are dropped and other service errors are warned. A cache miss in the cause chain is warned
 * with its cause, and anything else is logged as an error.
 */
package com.fennerix.discovery.probe.aws;

import com.fennerix.discovery.probe.aws.cache.CacheMissException;
import com.fennerix.logging.Logger;
import com.fennerix.logging.LoggerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import software.amazon.awssdk.awscore.AwsResponse;
import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.core.exception.SdkServiceException;

/**
 * Wrapper for exception handling in AWS calls.
 */
public class ErrorHandler {

  /**
   * Inner, not static, so it can report through the enclosing handler's logError.
   */
  public class ExhaustableIterator<E> implements Iterator<E> {
    private final String description;
    private final Iterator<E> iter;

    private ExhaustableIterator(String description, Iterator<E> iter) {
      this.description = description;
      this.iter = iter;
    }

    public void exhaust() {
      // Pulls and discards the remaining elements, stopping once hasNext reports false, which
      // includes after an error.
      while (hasNext())
        next();
    }

    @Override
    public boolean hasNext() {
      try {
        return iter.hasNext();
      } catch (Exception e) {
        logError(description, e);
        // A failing hasNext is treated as the end of the data.
        return false;
      }
    }

    @Override
    public E next() {
      try {
        return iter.next();
      } catch (Exception e) {
        logError(description, e);
        // Callers must tolerate null elements, since a failing next yields null instead of
        // throwing.
        return null;
      }
    }
  }

  private static final Logger log = LoggerFactory.getLogger(ErrorHandler.class);
  // Error codes that are silently ignored.
  private static final Set<String> ignoredErrorCodes;

  static {
    // Service errors with any of these codes are not logged at all.
    ignoredErrorCodes = new HashSet<String>();
    ignoredErrorCodes.add("NoSuchLifecycleConfiguration");
    ignoredErrorCodes.add("NoSuchTagSet");
    ignoredErrorCodes.add("NoSuchCORSConfiguration");
    ignoredErrorCodes.add("NoSuchBucketPolicy");
    ignoredErrorCodes.add("NoSuchWebsiteConfiguration");

    ignoredErrorCodes.add("PermanentRedirect");

    ignoredErrorCodes.add("UnsupportedOperation");
  };

  private static final String ERR_ACCESS_DENIED = "AccessDenied";

  /**
   * Finds a cache miss in the exception's cause chain.
   */
  private CacheMissException getCacheMissException(Exception e) {
    // Recurses through getCause until a CacheMissException is found; a cause that is not an
    // Exception ends the search with null.
    if (e instanceof CacheMissException)
      return (CacheMissException) e;
    else if (e instanceof Exception && e.getCause() instanceof Exception)
      return getCacheMissException((Exception) e.getCause());
    else
      return null;
  }

  private String getErrorCode(SdkServiceException s3e) {
    if (s3e instanceof AwsServiceException) {
      AwsServiceException ase = (AwsServiceException) s3e;
      if (ase.awsErrorDetails() != null) {
        return ase.awsErrorDetails().errorCode();
      }
    }
    // Null for non-AWS service exceptions or missing error details; HashSet.contains(null) is
    // false, so such errors are still logged.
    return null;
  }

  public <T> ExhaustableIterator<T> iterator(String description, Supplier<Iterator<T>> supplier) {
    // The supplier call sits outside any try, so an exception from it reaches the caller; a null
    // iterator becomes an empty one.
    Iterator<T> iter = supplier.get();
    if (iter == null)
      return new ExhaustableIterator<T>(description, Collections.emptyIterator());
    else
      return new ExhaustableIterator<T>(description, iter);
  }

  public <T> List<T> list(String description, Supplier<List<T>> supplier) {
    try {
      List<T> t = supplier.get();
      return t != null ? t : Collections.emptyList();
    } catch (Exception e) {
      logError(description, e);
      return Collections.emptyList();
    }
  }

  public void logError(String description, Exception e) {
    if (e instanceof SdkServiceException) {
      SdkServiceException s3e = (SdkServiceException) e;
      String errorCode = getErrorCode(s3e);
      if (ignoredErrorCodes.contains(errorCode)) {
        return;
      }

      if (ERR_ACCESS_DENIED.equals(errorCode))
        log.warn(description + " failed (" + errorCode + "): " + e);
      else
        log.warn(description + " failed" + (errorCode != null ? " (" + errorCode + ")" : "") + ": " + e);
    } else if (e instanceof Exception) {
      // Check if this is a cache miss to inform the admin what is going wrong.
      CacheMissException cme = getCacheMissException(e);
      if (cme != null)
        log.warn(e.getMessage(), cme.getCause());
      else
        log.error(description + " failed", e);
    }
  }

  public <T extends AwsResponse> T response(String description, Supplier<T> supplier) {
    try {
      return supplier.get();
    } catch (Exception e) {
      logError(description, e);
      // Null on any failure, so callers must null-check the response.
      return null;
    }
  }

}
