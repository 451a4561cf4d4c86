/*
 * Already-exists error that may carry the ID of the conflicting resource. The Builder stores the
 * ID only when it is non-null and non-empty, build passes the builder to the private constructor,
 * and that constructor copies the ID into a final field, logging at info level when it is missing.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteResourceAlreadyExistsException should be thrown when the resource in question already exists.
 */
public final class RemoteResourceAlreadyExistsException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteResourceAlreadyExistsException.class);

   private final String m_resourceId;

   public static class Builder extends ClientException.Builder<Builder>
   {
      private String m_resourceId;

      public Builder()
      {
         withMessage("Caller asked to create a resource that already exists");
      }

      /**
       * A later call with a non-empty ID replaces an earlier one; null or empty calls leave it
       * unchanged.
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
      public RemoteResourceAlreadyExistsException build()
      {
         return new RemoteResourceAlreadyExistsException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   public String getResourceId()
   {
      return m_resourceId;
   }

   private RemoteResourceAlreadyExistsException(Builder builder)
   {
      super(builder);
      m_resourceId = builder.m_resourceId;

      if (null == m_resourceId)
      {
         LOGGER.info("RemoteResourceAlreadyExistsException built without a resource ID");
      }
   }
}
