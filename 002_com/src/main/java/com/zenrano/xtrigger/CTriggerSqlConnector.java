/*
 * Loads a JDBC driver jar through its own class loader, registers it with DriverManager, fills a
 * connection URL template and opens a connection factory. connectToXStudioDB reports the outcome
 * as one of three short codes. FAILURE comes only from turning the jar path into a URL. RETRY
 * covers a missing jar, class loading or registration errors, and a factory that yields no
 * connection. On success the factory sits in xstudioConnectionFactory and is also published to
 * CTriggerGlobals.applicationConnectionFactory. closeLoader releases the driver loader on the
 * class and registration failure paths.
 */
package com.zenrano.xtrigger;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.utils.CTextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class CTriggerSqlConnector 
{
  
  /*---------------- Members ----------------*/
  
  public static short CONNECTION_SUCCESS = 0;
  /**
   * Returned only when building the jar URL throws; every other failure path returns
   * CONNECTION_RETRY.
   */
  public static short CONNECTION_FAILURE = 1;
  public static short CONNECTION_RETRY = 2;
  
  /*---------------- Public API ----------------*/
  
  public static short connectToXStudioDB(String driverFilePath,
                                         String driverClass, 
                                         String connectionUrlTemplate, 
                                         String dbServer, 
                                         String dbName, 
                                         short dbType, 
                                         String login, 
                                         String password, 
                                         int poolsize, 
                                         boolean useSsl, 
                                         String charset, 
                                         int maxStatementTime,
                                         boolean autoReconnect,
                                         String schema,
                                         String collation,
                                         int maxIdleTime,
                                         int validationQueryTimeout)
  {
    System.out.println("connecting to the database...");
    
    System.out.println("checking the jar file url...");
    
    URL driverFileUrl = null;
    URLClassLoader jdbcClassLoader = null;
    
    try
    {
    
       System.out.println("Driver file: jdbc/" + driverFilePath);
      
      // The path is relative to the working directory, so for driverFilePath "driver.jar" the
      // lookup tries jdbc/driver.jar first and then build/lib/driver.jar.
      File jarFile = new File("jdbc/" + driverFilePath);
      
      // fall back to the build directory when the driver is not in jdbc/
      if (!jarFile.exists())
      {
         System.out.println("Driver file: build/lib/" + driverFilePath);
         
         jarFile = new File("build/lib/" + driverFilePath);
         
         if (!jarFile.exists())  
        {
            System.err.println("error: missing driver!");
            // A jar found in neither directory counts as retryable, not as a hard failure.
            return CONNECTION_RETRY;
         }
        
      }
      
      driverFileUrl = jarFile.toURI().toURL();
      System.out.println("Driver file URL: " + driverFileUrl);
    }
    catch (Exception e)
    {
      System.err.println("MalformedURLException while getting the driver !!!");
      return CONNECTION_FAILURE;
    }
   
    
    System.out.println("driver found");
    
    System.out.println("checking the driver classpath...");
    
    // Classes are first looked up through the parent, this class's loader, and then in the driver
    // jar. On success the loader stays open, because closing a URLClassLoader stops it from
    // loading further classes.
    jdbcClassLoader = URLClassLoader.newInstance(new URL[] {driverFileUrl}, CTriggerSqlConnector.class.getClassLoader());
    Driver driverInstance = null;
    
    try
	  {
    	// Passing true runs the driver class's static initializers now, while it is being loaded.
    	Class driverKlass = Class.forName(driverClass, true, jdbcClassLoader);
	    // newInstance needs an accessible no-argument constructor; the Instantiation and
	    // IllegalAccess catches below cover its failures.
	    driverInstance = (Driver) driverKlass.newInstance();
	    DriverManager.registerDriver(new CDriverWrapper(driverInstance));
	  }
    catch (ClassNotFoundException e)
    {
       System.err.println("error: invalid classpath!");
       // Each class or registration failure closes the loader before returning, so the jar is not
       // held open by a loader that is no longer used.
       closeLoader(jdbcClassLoader);
       return CONNECTION_RETRY;
    }
	  catch (SQLException e)
    {
		  System.err.println("SQLException while registering the driver !!!");
		  closeLoader(jdbcClassLoader);
		  e.printStackTrace();
		  return CONNECTION_RETRY;
	  }
	  catch (InstantiationException e)
    {
		  System.err.println("InstantiationException while registering the driver !!!");
		  closeLoader(jdbcClassLoader);
		  e.printStackTrace();
		  return CONNECTION_RETRY;
	  }
    catch (IllegalAccessException e)
    {
      System.err.println("IllegalAccessException while registering the driver !!!");
      closeLoader(jdbcClassLoader);
      e.printStackTrace();
      return CONNECTION_RETRY;
    }
	  
	  System.out.println("valid classpath");
	  
	  System.out.println("checking the application connection template...");
	  
	  // Only the first occurrence of each placeholder is replaced. The replacement text goes
	  // through replaceFirst's replacement syntax, where $ and \ are special.
	  String connectionUrl = connectionUrlTemplate.replaceFirst("database_server", CTextUtils.escapeStringforRegex(dbServer));
	  connectionUrl = connectionUrl.replaceFirst("database_name", CTextUtils.escapeStringforRegex(dbName)).trim();
	  
	  // these database types get the UTF-8 parameters appended to the URL
	  if (dbType == 1 || dbType == 4)
    {
      if(connectionUrl.indexOf("?") > 0)
      {
        connectionUrl = connectionUrl + "&useUnicode=true&characterEncoding=UTF8";
      }
      else
      {
        connectionUrl = connectionUrl + "?useUnicode=true&characterEncoding=UTF8";
      }
    }
	  
	  System.out.println("connection URL: \"" + connectionUrl + "\"");
	  System.out.println("account: \"" + login + "\"");
    
    // The static field is set before the connection check, so on the RETRY below it still holds
    // this factory while CTriggerGlobals keeps its previous value.
    xstudioConnectionFactory = CConnectionFactory.getInstance(connectionUrl, 
                                                              login, 
                                                              password, 
                                                              poolsize, 
                                                              useSsl, 
                                                              charset, 
                                                              maxStatementTime,
                                                              autoReconnect,
                                                              schema,
                                                              collation,
                                                              maxIdleTime,
                                                              validationQueryTimeout);
    
    if (xstudioConnectionFactory.getConnection() == null)
    {
      System.err.println("error: couldn't connect!");
      return CONNECTION_RETRY;
    }
    System.out.println("valid instance of the driver");
    
    System.out.println("setting connection factories...");
    
    // Published only after a connection was obtained.
    CTriggerGlobals.applicationConnectionFactory = xstudioConnectionFactory;
    
 	  return CONNECTION_SUCCESS;
    
  }
	    
	/*---------------- Members ----------------*/

   public static CConnectionFactory xstudioConnectionFactory;

  /**
   * An IOException from close is printed and swallowed, so the caller can still return its own
   * status code.
   */
  private static void closeLoader(URLClassLoader loader)
  {
    try
    {
      loader.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

}
