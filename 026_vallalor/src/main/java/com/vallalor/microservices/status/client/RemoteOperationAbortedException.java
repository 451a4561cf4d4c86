/*
 * Concurrency-conflict error that can carry the ID of the contested resource. The Builder collects
 * the ID, and build passes the builder to the private constructor, which copies the ID into the
 * final field and logs at info level when none was given.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteOperationAbortedException should be thrown on a concurrency conflict, such as a read-modify-write conflict.
 */
public final class RemoteOperationAbortedException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteOperationAbortedException.class);

   private final String m_resourceId;

   public static class Builder extends ClientException.Builder<Builder>
   {
      private String m_resourceId;

      public Builder()
      {
         withMessage("A concurrency conflict was detected that will not allow the requested operation");
      }

      /**
       * Null or empty IDs are ignored, so the earlier value stays; for example,
       * withResourceId("a").withResourceId("") keeps "a".
       */
      public RemoteOperationAbortedException.Builder withResourceId(String resourceId)
      {
         if (null != resourceId && !resourceId.isEmpty())
         {
            m_resourceId = resourceId;
         }

         return this;
      }

      @Override
      public RemoteOperationAbortedException build()
      {
         return new RemoteOperationAbortedException(this);
      }
   }

   /**
    * @return an identifier for the resource whose modification introduced the contention.
    */
   public String getResourceId()
   {
      return m_resourceId;
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   private RemoteOperationAbortedException(Builder builder)
   {
      super(builder);

      m_resourceId = builder.m_resourceId;

      // A missing ID is allowed; only an info line is logged, and getResourceId then returns null.
      if (null == m_resourceId)
      {
         LOGGER.info("RemoteOperationAbortedException built without a resource ID");
      }
   }
}
