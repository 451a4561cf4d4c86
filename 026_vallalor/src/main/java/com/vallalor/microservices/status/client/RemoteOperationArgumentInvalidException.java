/*
 * Invalid-argument error that can carry an attribute name, a resource ID and a validation code.
 * Each Builder setter stores its value only when it is non-null and non-empty, build passes the
 * builder to the private constructor, and the constructor copies the three values into final
 * fields. None of the three is required: each one left unset stays null and produces its own info
 * log line at construction.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteOperationArgumentInvalidException should be thrown when caller provides arguments that are not in a canonical
 * or valid form.
 */
public final class RemoteOperationArgumentInvalidException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteOperationArgumentInvalidException.class);

   private final String m_attributeName;
   private final String m_resourceId;
   private final String m_validationCode;

   public static class Builder extends ClientException.Builder<Builder>
   {
      private String m_attributeName;
      private String m_resourceId;
      private String m_validationCode;

      public Builder()
      {
         withMessage("Caller asked to operate on a resource that was not in the correct state");
      }

      /**
       * Setters return this, typed as this Builder, so they chain with inherited setters such as
       * withCause without casts.
       */
      public Builder withAttributeName(String attributeName)
      {
         if (null != attributeName && !attributeName.isEmpty())
         {
            m_attributeName= attributeName;
         }

         return this;
      }

      public Builder withResourceId(String resourceId)
      {
         if (null != resourceId && !resourceId.isEmpty())
         {
            m_resourceId= resourceId;
         }

         return this;
      }

      public Builder withValidationCode(String validationCode)
      {
         // An empty code is treated like a missing one, leaving any earlier code in place.
         if (null != validationCode && !validationCode.isEmpty())
         {
            m_validationCode = validationCode;
         }

         return this;
      }

      @Override
      public RemoteOperationArgumentInvalidException build()
      {
         return new RemoteOperationArgumentInvalidException(this);
      }
   }

   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   /**
    * The values are copied into final fields once, after super has set the message and cause, so
    * reassigning builder fields afterwards does not change a built exception.
    */
   private RemoteOperationArgumentInvalidException(Builder builder)
   {
      super(builder);
      m_attributeName = builder.m_attributeName;
      m_resourceId= builder.m_resourceId;
      m_validationCode = builder.m_validationCode;

      // For example, a build with only withResourceId("r1") logs two info lines, one for the
      // attribute name and one for the validation code.
      if (null == m_attributeName)
      {
         LOGGER.info("RemoteOperationArgumentInvalidException built without the attribute name");
      }

      if (null == m_resourceId)
      {
         LOGGER.info("RemoteOperationArgumentInvalidException built without a resource ID");
      }

      if (null == m_validationCode)
      {
         LOGGER.info("RemoteOperationArgumentInvalidException built without a validation code");
      }
   }

   /**
    * @return the name of the invalid attribute.
    */
   public String getAttributeName()
   {
      return m_attributeName;
   }

   /**
    * @return the resource ID.
    */
   public String getResourceId()
   {
      return m_resourceId;
   }

   /**
    * @return the validation code that would correspond to this error condition.
    */
   public String getValidationCode()
   {
      return m_validationCode;
   }
}
