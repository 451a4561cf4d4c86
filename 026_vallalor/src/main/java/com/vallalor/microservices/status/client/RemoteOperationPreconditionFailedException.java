package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteOperationPreconditionFailedException should be thrown when operation was rejected because the system is not in
 * a state required to execute the operation, e.g. directory is non-empty, resource in use, etc.
 */
public final class RemoteOperationPreconditionFailedException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory
      .getLogger(RemoteOperationPreconditionFailedException.class);

   private final String m_resourceId;
   private final String m_validationCode;

   /**
    * Resource ID and validation code are both optional; null or empty inputs are ignored.
    */
   public static class Builder extends ClientException.Builder<Builder>
   {
      private String m_resourceId;
      private String m_validationCode;

      public Builder()
      {
         withMessage("Caller asked to operate on a resource that was not in the correct state");
      }

      public Builder withResourceId(String resourceId)
      {
         if (null != resourceId && !resourceId.isEmpty())
         {
            m_resourceId = resourceId;
         }

         return this;
      }

      public Builder withValidationCode(String validationCode)
      {
         if (null != validationCode && !validationCode.isEmpty())
         {
            m_validationCode = validationCode;
         }

         return this;
      }

      @Override
      public RemoteOperationPreconditionFailedException build()
      {
         return new RemoteOperationPreconditionFailedException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   /**
    * @return the resource ID.
    */
   public String getResourceId()
   {
      // Null when no non-empty resource ID was supplied.
      return m_resourceId;
   }

   /**
    * @return the validation code that would correspond to this error condition.
    */
   public String getValidationCode()
   {
      // Null when no non-empty validation code was supplied.
      return m_validationCode;
   }

   private RemoteOperationPreconditionFailedException(Builder builder)
   {
      // Base message, cause and error source are set before these fields are copied.
      super(builder);
      m_resourceId = builder.m_resourceId;
      m_validationCode = builder.m_validationCode;

      // Each missing field is logged on its own at info level; neither is required to build.
      if (null == m_resourceId)
      {
         LOGGER.info("RemoteOperationPreconditionFailedException built without a resource ID");
      }

      if (null == m_validationCode)
      {
         LOGGER.info("RemoteOperationPreconditionFailedException built without a validation code");
      }
   }
}
