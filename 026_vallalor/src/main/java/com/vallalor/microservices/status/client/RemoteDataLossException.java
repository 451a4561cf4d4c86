/*
 * Data-loss error in the client exception set. A new Builder supplies the default message and
 * optional setters refine it; build then hands the builder to the private constructor, which is
 * the only way to create an instance.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteDataLossException should be thrown when data is irretrievably lost.
 */
public final class RemoteDataLossException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteDataLossException.class);

   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         withMessage("Caller caused an internal error resulting in the permanent loss of data");
      }
      @Override
      public RemoteDataLossException build()
      {
         return new RemoteDataLossException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      // Returns a new builder holding only the default message; nothing from this instance is
      // carried over.
      return new Builder();
   }

   private RemoteDataLossException(Builder builder)
   {
      super(builder);
   }
}
