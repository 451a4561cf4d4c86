/*
 * Cancelled-operation error that may name the affected resource. The Builder keeps a resource ID
 * only when it is non-null and non-empty, build passes the builder to the private constructor, and
 * the constructor copies the ID and logs at info level when it is absent.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteOperationCancelledException should be thrown when the operation in the remote microservice has been cancelled.
 */
public final class RemoteOperationCancelledException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteOperationCancelledException.class);

   private final String m_resourceId;

   public static class Builder extends ClientException.Builder<Builder>
   {
      private String m_resourceId;

      public Builder()
      {
         withMessage("Caller requested information from an operation that was cancelled");
      }

      /**
       * Empty strings are dropped the same as null, so getResourceId never returns an empty
       * string.
       */
      public Builder withResourceId(String resourceId)
      {
         if (null != resourceId && !resourceId.isEmpty())
         {
            m_resourceId = resourceId;
         }

         return this;
      }

      @Override
      public RemoteOperationCancelledException build()
      {
         return new RemoteOperationCancelledException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   private RemoteOperationCancelledException(Builder builder)
   {
      super(builder);
      m_resourceId = builder.m_resourceId;

      // Absence is allowed and only logged; getResourceId then returns null.
      if (null == m_resourceId)
      {
         LOGGER.info("RemoteOperationCancelledException built without a resource ID");
      }
   }

   /**
    * @return the resource ID.
    */
   public String getResourceId()
   {
      return m_resourceId;
   }
}
