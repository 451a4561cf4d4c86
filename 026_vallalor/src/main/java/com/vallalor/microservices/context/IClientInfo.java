package com.vallalor.microservices.context;

/**
 * Interface for getting information about the caller.
 */
public interface IClientInfo
{
   /**
    * @return the name of the service that called this service.
    */
   public String getCallingServiceName();

   /**
    * @return the authentication token of the service that called this service.
    */
   public String getCallerAuthentication();
}
