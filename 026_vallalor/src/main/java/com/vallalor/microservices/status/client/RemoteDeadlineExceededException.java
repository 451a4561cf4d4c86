/*
 * Timeout error in the client exception set. Instances exist only through Builder.build, which
 * passes the builder to the private constructor so the base class takes its message, cause and
 * error source.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteDeadlineExceededException should be thrown when an operation has timed out.
 */
public final class RemoteDeadlineExceededException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteDeadlineExceededException.class);

   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         // Set through withMessage, so a later withMessage call with null or empty text keeps this
         // default.
         withMessage("Caller request did not return before established deadline");
      }

      @Override
      public RemoteDeadlineExceededException build()
      {
         return new RemoteDeadlineExceededException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   private RemoteDeadlineExceededException(Builder builder)
   {
      super(builder);
   }
}
