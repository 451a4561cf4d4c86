/*
 * Unexpected-internal-error type in the client exception set. Build passes the configured Builder
 * to the private constructor, where the base class copies the message, cause and error source; the
 * error source stays Client unless withErrorSource gets a non-null value.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteInternalErrorException should be thrown when an unexpected internal error occurred in the called
 * microservice.
 */
public final class RemoteInternalErrorException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteInternalErrorException.class);

   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         withMessage("Caller caused an unexpected internal error");
      }

      @Override
      public RemoteInternalErrorException build()
      {
         return new RemoteInternalErrorException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      // Fresh builder holding just the default message.
      return new Builder();
   }

   private RemoteInternalErrorException(Builder builder)
   {
      super(builder);
   }
}
