/*
 * Permission-denied error with no fields of its own. Build passes the Builder to the private
 * constructor, which forwards the message, cause and error source to the base class.
 */
package com.vallalor.microservices.status.client;

/**
 * RemoteOperationPermissionDeniedException should be thrown when caller does not have permission to execute the
 * specified operation.
 */
public final class RemoteOperationPermissionDeniedException extends ClientException
{
   public static class Builder extends ClientException.Builder<Builder>
   {
      public Builder()
      {
         // Default text, replaced only by a non-empty withMessage call.
         withMessage("Caller does not have permission to complete the requested operation");
      }

      @Override
      public RemoteOperationPermissionDeniedException build()
      {
         return new RemoteOperationPermissionDeniedException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   private RemoteOperationPermissionDeniedException(Builder builder)
   {
      super(builder);
   }
}
