/*
 * Service-unavailable error in the client exception set, with no fields beyond the base class.
 * Instances come only from Builder.build, which hands the builder to the private constructor.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteUnavailableException should be thrown when microservice is unavailable.
 */
public final class RemoteUnavailableException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteUnavailableException.class);

   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         withMessage("Caller requested a service that is not available at this time");
      }

      @Override
      public RemoteUnavailableException build()
      {
         return new RemoteUnavailableException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      // Returns a new default builder, not one seeded from this instance.
      return new Builder();
   }

   private RemoteUnavailableException(Builder builder)
   {
      super(builder);
   }
}
