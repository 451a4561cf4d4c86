package com.vallalor.microservices.status.client;

/**
 * RemoteOperationNotImplementedException should be thrown when operation is either not implemented, unsupported or
 * disabled in this service.
 */
public final class RemoteOperationNotImplementedException extends ClientException
{
   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         // Default text, replaced only by a later withMessage with a non-empty string.
         withMessage("Caller requested an operation that is not implemented");
      }

      @Override
      public RemoteOperationNotImplementedException build()
      {
         return new RemoteOperationNotImplementedException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   /**
    * Private; create through Builder.build().
    */
   private RemoteOperationNotImplementedException(Builder builder)
   {
      super(builder);
   }
}
