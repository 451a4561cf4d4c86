/*
 * Not-found error that may carry the ID of the missing resource. The Builder keeps the ID only
 * when it is non-null and non-empty, build passes the builder to the private constructor, and the
 * constructor copies the ID and logs at info level when none was given.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteResourceNotFoundException should be thrown when resource is not found.
 */
public final class RemoteResourceNotFoundException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteResourceNotFoundException.class);

   private final String m_resourceId;

   public static class Builder extends ClientException.Builder<Builder>
   {
      private String m_resourceId;

      public Builder()
      {
         withMessage("Caller requested a resource that was not found");
      }

      public Builder withResourceId(String resourceId)
      {
         if (null != resourceId && !resourceId.isEmpty())
         {
            m_resourceId = resourceId;
         }

         return this;
      }

      @Override
      public RemoteResourceNotFoundException build()
      {
         return new RemoteResourceNotFoundException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   /**
    * Returns null when the builder received no usable ID, for example after withResourceId("").
    */
   public String getResourceId()
   {
      return m_resourceId;
   }

   private RemoteResourceNotFoundException(Builder builder)
   {
      super(builder);
      m_resourceId = builder.m_resourceId;

      // A missing ID is tolerated, and the exception is still built.
      if (null == m_resourceId)
      {
         LOGGER.info("RemoteResourceNotFoundException built without a resource ID");
      }
   }
}
