/*
 * Out-of-range error that can carry the attribute name, the range bounds as strings, and a
 * resource ID. Setters on the Builder keep only non-null, non-empty values, build passes the
 * builder to the private constructor, and the constructor copies all four into final fields. A
 * missing attribute name or resource ID is logged at info level. Missing bounds are not logged, so
 * a range with one bound or none is built silently.
 */
package com.vallalor.microservices.status.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteOperationArgumentOutOfRangeException should be thrown when an attempt is made to set parameters outside a
 * valid range.
 */
public final class RemoteOperationArgumentOutOfRangeException extends ClientException
{
   private static final Logger LOGGER = LoggerFactory
      .getLogger(RemoteOperationArgumentOutOfRangeException.class);

   private final String m_attributeName;
   private final String m_rangeMax;
   private final String m_rangeMin;
   private final String m_resourceId;

   public static class Builder extends ClientException.Builder<Builder>
   {
      private String m_attributeName;
      private String m_rangeMax;
      private String m_rangeMin;
      private String m_resourceId;

      public Builder()
      {
         withMessage("Caller asked to apply a value that is not in the valid range");
      }

      public Builder withAttributeName(String attributeName)
      {
         if (attributeName != null && !attributeName.isEmpty())
         {
            m_attributeName = attributeName;
         }

         return this;
      }

      /**
       * Bounds are stored as the given text, with no parsing and no comparison against the other
       * bound.
       */
      public Builder withRangeMax(String rangeMax)
      {
         if (rangeMax != null && !rangeMax.isEmpty())
         {
            m_rangeMax = rangeMax;
         }

         return this;
      }

      public Builder withRangeMin(String rangeMin)
      {
         if (rangeMin != null && !rangeMin.isEmpty())
         {
            m_rangeMin = rangeMin;
         }

         return this;
      }

      public Builder withResourceId(String resourceId)
      {
         if (resourceId != null && !resourceId.isEmpty())
         {
            m_resourceId = resourceId;
         }

         return this;
      }

      @Override
      public RemoteOperationArgumentOutOfRangeException build()
      {
         return new RemoteOperationArgumentOutOfRangeException(this);
      }
   }

   /**
    * Returns a new builder holding only the default message, not this instance's values.
    */
   @Override
   public Builder getBuilder()
   {
      return new Builder();
   }

   /**
    * @return the attribute name of the argument that was invalid.
    */
   public String getAttributeName()
   {
      return m_attributeName;
   }

   /**
    * @return the maximum value for the parameter, where supplied.
    */
   public String getRangeMax()
   {
      return m_rangeMax;
   }

   /**
    * @return the minimum value for the parameter, where supplied.
    */
   public String getRangeMin()
   {
      return m_rangeMin;
   }

   /**
    * @return the resource ID.
    */
   public String getResourceId()
   {
      return m_resourceId;
   }

   private RemoteOperationArgumentOutOfRangeException(Builder builder)
   {
      super(builder);
      m_attributeName = builder.m_attributeName;
      m_rangeMax = builder.m_rangeMax;
      m_rangeMin = builder.m_rangeMin;
      m_resourceId = builder.m_resourceId;

      // Only the attribute name and resource ID are checked here; null bounds are a normal case,
      // for example a value above a maximum with no minimum.
      if (m_attributeName == null)
      {
         LOGGER.info(
            "RemoteOperationArgumentOutOfRangeException built without the attribute name");
      }

      // With no setters called, this check and the attribute-name check each log one line, and
      // both getters return null.
      if (m_resourceId == null)
      {
         LOGGER.info(
            "RemoteOperationArgumentOutOfRangeException built without a resource ID");
      }
   }
}
