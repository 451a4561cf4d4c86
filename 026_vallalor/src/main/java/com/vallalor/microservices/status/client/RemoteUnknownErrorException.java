/*
 * Catch-all error in the client exception set with no fields of its own. Builder.build passes the
 * builder to the private constructor, and the base class takes the message, cause and error
 * source.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteUnknownErrorException should be thrown as catch-all whenever an error is unable to be categorized.
 */
public final class RemoteUnknownErrorException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteUnknownErrorException.class);

   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         // Kept unless a later withMessage call supplies non-empty text.
         withMessage("Caller caused an unidentified internal error");
      }

      @Override
      public RemoteUnknownErrorException build()
      {
         return new RemoteUnknownErrorException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   private RemoteUnknownErrorException(Builder builder)
   {
      super(builder);
   }
}
