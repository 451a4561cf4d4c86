package com.vallalor.microservices.status.client;

/**
 * RemoteResourceExhaustedException should be thrown when a requested operation exceeds the client's permitted quota
 * or rate.
 */
public final class RemoteResourceExhaustedException extends ClientException
{
   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         // Default message; kept unless withMessage supplies a non-empty string.
         withMessage("Requested operation exceeds the client's permitted quota or rate");
      }

      @Override
      public RemoteResourceExhaustedException build()
      {
         return new RemoteResourceExhaustedException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      // A new builder with only the default message.
      return new Builder();
   }

   private RemoteResourceExhaustedException(Builder builder)
   {
      super(builder);
   }
}
