package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientException is the abstract class from which specific client-side exceptions inherit. ClientException subclasses
 * form the API error taxonomy into which specific microservice errors fit.
 * <p>
 * Each subclass is created through its own {@link Builder}, which supplies a default message and may carry additional
 * diagnostic information such as resource identifiers, attribute names and validation codes.
 */
public abstract class ClientException extends RuntimeException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(ClientException.class);

   private final ErrorSource m_errorSource;

   /**
    * Base Builder class extended by all specific ClientException subclass builders.
    *
    * @param <T> the specific type of builder being used.
    */
   public abstract static class Builder<T extends Builder<T>>
   {
      private String m_message;
      private Throwable m_cause;
      /**
       * Stays Client unless withErrorSource gets a non-null value, so built exceptions always
       * carry an error source.
       */
      private ErrorSource m_errorSource = ErrorSource.Client;

      /**
       *
       * @deprecated use {@link #withMessage(String)} instead
       */
      @Deprecated
      public T withDescription(String description)
      {
         return withMessage(description);
      }

      public T withMessage(String message)
      {
         // Null or empty messages are ignored, so the default set in each subclass Builder
         // constructor survives.
         if (null != message && !message.isEmpty())
         {
            m_message = message;
         }
         // Returning T keeps chained calls typed as the subclass builder.
         return (T)this;
      }

      public T withCause(Throwable cause)
      {
         // Unlike the message, null is stored here and clears an earlier cause.
         m_cause = cause;

         return (T)this;
      }

      public T withErrorSource(ErrorSource errorSource)
      {
         if (null != errorSource)
         {
            m_errorSource = errorSource;
         }
         return (T)this;
      }

      public String getMessage()
      {
         return m_message;
      }

      public Throwable getCause()
      {
         return m_cause;
      }

      public abstract ClientException build();
   }

   public abstract Builder<?> getBuilder();

   /**
    * @return the description of the exception.
    * @deprecated use {@link #getMessage()} instead.
    */
   @Deprecated
   public String getDescription()
   {
      return getMessage();
   }

   public ErrorSource getErrorSource()
   {
      return m_errorSource;
   }

   // prevent direct instantiation of ClientException; use specific subclass or inherit
   protected ClientException(Builder<?> builder)
   {
      // Message and cause go to RuntimeException, so getMessage and getCause are the standard
      // Throwable ones.
      super(builder.getMessage(), builder.getCause());
      m_errorSource = builder.m_errorSource;
   }
}
