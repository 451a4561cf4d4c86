package com.vallalor.microservices.status.client;

/**
 * RemoteOperationUnauthenticatedException should be thrown when caller does not have valid authentication credentials
 * for the specified operation.
 */
public final class RemoteOperationUnauthenticatedException extends ClientException
{
   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         // Default message; withMessage replaces it only with a non-empty string.
         withMessage("Caller is not authenticated");
      }

      @Override
      public RemoteOperationUnauthenticatedException build()
      {
         return new RemoteOperationUnauthenticatedException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   /**
    * Private; instances come from Builder.build().
    */
   private RemoteOperationUnauthenticatedException(Builder builder)
   {
      super(builder);
   }
}
