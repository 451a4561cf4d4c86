package com.vallalor.microservices.context.v1;

/**
 * Interface for getting information about the user.
 */
public interface IActor
{
   /**
    * Each of user and site has both an int ID and a LUID.
    */
   public int getUserId();

   public String getUserLuid();

   public int getSiteId();

   public String getSiteLuid();

   public String getSessionId();

   /**
    * @return the user's name.
    */
   public String getUsername();
}
