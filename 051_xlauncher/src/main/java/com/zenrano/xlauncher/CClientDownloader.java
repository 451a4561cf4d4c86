/*
 * Fetches a client installer from a release share into a local folder, then runs it silently. For
 * the marker text "...latest...", downloadClient walks the finished release numbers reported by
 * CSharedFolderDownloader, from the last sorted entry toward the first, until one is found locally
 * or copied. Any other version names one installer directly. The chosen installer is kept in
 * localInstallerFile, which installSilentlyClient later reads, so downloadClient must run first
 * and must have set it. When an SMTP host is given, outcomes are mailed to smtpTo, with
 * ccRecipients added for failure reports.
 */
package com.zenrano.xlauncher;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.util.Vector;

public class CClientDownloader implements IConstantsResults
{
  static final String TRACE_HEADER = "    {client dwnld  }  ";

  private final CLauncher launcher;
  /**
   * Set by downloadClient on every path that builds an installer name. It stays null when no
   * release was found, and installSilentlyClient would then throw a NullPointerException.
   */
  private File localInstallerFile;
  
  // mail configuration to send the download status
  private final String smtpHost;
  private final String smtpPort;
  private final String smtpFrom;
  private final String smtpTo;
  
  private final String username;
  private final String password;
  private boolean sslEnabled = false;
  /**
   * Fixed TLS settings passed as they are to the CMailFactory built in downloadClient; only SSL
   * comes from the caller.
   */
  private final boolean tlsEnabled = false;
  private final String tlsVersion = "";
  private final Vector<String> ccRecipients;
  
  /**
   * Builds a downloader with no SMTP host, so downloadClient creates no mail factory and sends no
   * mail.
   */
  public CClientDownloader(CLauncher _launcher)
  {
    this(_launcher, null, null, null, null, null, null, false, null);
  }

  public CClientDownloader(CLauncher _launcher, 
                           String _smtpHost, String _smtpPort, String _smtpFrom, String _smtpTo, 
                           String _username, String _password, boolean _sslEnabled,
                           Vector<String> _ccRecipients)
  {
    launcher = _launcher;
    
    smtpHost = _smtpHost;
    smtpPort = _smtpPort;
    smtpFrom = _smtpFrom;
    smtpTo = _smtpTo;
    username = _username;
    password = _password;
    sslEnabled = _sslEnabled;
    ccRecipients = _ccRecipients;
  }
  
  /**
   * Returns 1 when the installer already exists locally or was copied, and 2 when no release is
   * available, every candidate fails, or the fixed version cannot be copied. The installer name is
   * releaseInstallerName with its first %version% replaced: template setup_%version%.exe, prefix
   * 3.1 and release 42 give setup_3.1.42.exe, read from releaseUploadDir and written to
   * localInstallersFolderPath.
   */
  public short downloadClient(String releaseUploadDir, String releaseInstallerName, String releaseVersionPrefix, String releaseVersion, String localInstallersFolderPath)
  {
    CMailFactory mailFactory =  smtpHost == null ? null : new CMailFactory(null, smtpHost, smtpPort, smtpFrom, username, password, sslEnabled, tlsEnabled, tlsVersion, true);
    
    short result = 2;
    if( releaseVersion.equals("...latest...") )
    {
      System.out.println("looking for the latest version...");
      // look for the most recent release that has successfully finished its build in the share server...
      // if the latest version has been already downloaded, then do nothing
      // if necessary, iterate on several builds until the build build is found
      // if a number of consecutive builds fails (can be2 or 3 for example, then send a mail to warn that the framework seems to have stopped to work
      CSharedFolderDownloader sfd = new CSharedFolderDownloader();
      
      Vector unsortedVector = sfd.getReleaseNumbers(releaseUploadDir);
      Vector availableReleaseNumbers = CUtils.sortIntegerVector(unsortedVector);
      
      if( unsortedVector.size() > 0 )
      {
        // The candidate index starts at the last element of the sorted list and moves toward index
        // 0 only after a failed copy.
        int candidateReleaseIndex = availableReleaseNumbers.indexOf(availableReleaseNumbers.lastElement());
        int consecutiveFailures = 0;
        boolean clientDownloaded = false;
        StringBuffer listOfFailedReleases = new StringBuffer();
        Integer latestAvailableReleaseNumber = 0;
        // Each pass either stops with 1 (installer already local, or just copied) or records a
        // failure and steps one candidate back; running out of candidates stops with 2. Example:
        // releases 40, 41 and 42, where 42 fails to copy and 41 is already local, give result 1
        // with consecutiveFailures 1 and no launcher update, since nothing was copied.
        while( result == 2 )
        {
          // if no more candidate => stop and return with an error
          if( candidateReleaseIndex < 0 )
          {
            System.out.println("status: failure (no more candidate)");
            result = 2;
            break;
          }
          
          // if the candidate installer was already downloaded => returns immediately without error
          latestAvailableReleaseNumber = (Integer)availableReleaseNumbers.get(candidateReleaseIndex);
          String latestReleaseInstallerName = releaseInstallerName.replaceFirst("%version%", releaseVersionPrefix+"."+latestAvailableReleaseNumber);
          localInstallerFile = new File(localInstallersFolderPath+"/"+latestReleaseInstallerName);
          System.out.println("check if "+localInstallerFile+" already exist locally...");
          // An existing local file counts as up to date and ends the search without any copy.
          if( localInstallerFile.exists() == true )
          {
            System.out.println(localInstallerFile+" already exist locally");
            // system already up to date
            result = 1;
            break;
          }
          System.out.println(localInstallerFile+" does not already exist locally");
          
          System.out.println("installer "+localInstallerFile+" does not exist on the file system");
          
          System.out.println("trying to download release "+latestAvailableReleaseNumber+"...");
          boolean downloadSucceeded = sfd.downloadFile(localInstallerFile, releaseUploadDir+"/"+latestReleaseInstallerName, true);
          if( downloadSucceeded == true )
          {
            System.out.println("status: success");
            // Only a fresh copy on this path updates the launcher; an installer already present
            // leaves its version and creation flag untouched.
            launcher.setSutVersion(releaseVersionPrefix+"."+latestAvailableReleaseNumber);
            launcher.setSutMustBeCreated(true);
            clientDownloaded = true;
            result = 1;
          }
          else
          {
            System.out.println("status: failure");
            consecutiveFailures++;
            listOfFailedReleases.append(" "+latestAvailableReleaseNumber);
            candidateReleaseIndex--;
            result = 2; // redundant
          }
        }
        
        // The warning goes out even when a later candidate was copied, and then no success mail
        // follows. A single failure followed by running out of candidates sends nothing.
        if( mailFactory != null )
        {
          // Two or more failed releases in this call send a warning with CC. Otherwise a mail
          // naming latestAvailableReleaseNumber goes to smtpTo only, after an actual download.
          if( consecutiveFailures > 1 )
          {
            // send a mail warning build issue
            String mailBody = "This email has been automatically generated by the test framework because<br>"+consecutiveFailures+" consecutive builds have failed recently:<br>"+listOfFailedReleases;
            mailFactory.sendMail(smtpTo, ccRecipients, "[Build Issue]", mailBody);
          }
          else if( clientDownloaded )
          {
            String mailBody = "This email has been automatically generated by the test framework.<br>The build "+latestAvailableReleaseNumber+" has been successfully automatically downloaded";
            mailFactory.sendMail(smtpTo, "[Build Issue]", mailBody);
          }
        }
      }
      else
      {
        System.out.println("status: no release were found");
        result = 2;
      }
    }
    else
    {
      System.out.println("looking for a specific version...");

      // releaseVersion must contain a dot: with none, lastIndexOf gives -1 and substring throws.
      // For 3.1.42 the text after the last dot, 42, is the number named in the mails.
      int dotsSeparatorLastIndex = releaseVersion.lastIndexOf(".");
      String releaseVersionPrefixBis = releaseVersion.substring(0,dotsSeparatorLastIndex);
      String releaseVersionNumber = releaseVersion.substring(dotsSeparatorLastIndex+1);
      
      String releaseInstallerNameBis = releaseInstallerName.replaceFirst("%version%", releaseVersion);
      localInstallerFile = new File(localInstallersFolderPath+"/"+releaseInstallerNameBis);
      // This path neither searches nor updates the launcher's version; it only makes sure this one
      // file exists locally.
      if( localInstallerFile.exists() == false)
      {
        System.out.println("installer "+localInstallerFile+" does not exist on the file system");
        
        CSharedFolderDownloader sfd = new CSharedFolderDownloader();
        boolean downloadSucceeded = sfd.downloadFile(localInstallerFile, releaseUploadDir+"/"+releaseInstallerNameBis, true);
        if( downloadSucceeded == true )
        {
          System.out.println("status: download succeeded");
          result = 1;
          
          if( mailFactory != null )
          {
            String mailBody = "This email has been automatically generated by the test framework.<br>The build "+releaseVersionNumber+" has been successfully automatically downloaded";
            mailFactory.sendMail(smtpTo, "[Build Issue]", mailBody);
          }
          
        }
        else
        {
          System.out.println("status: download failed");
          result = 2;

          // Failure mails carry the CC recipients, while the success mail above goes to smtpTo
          // only.
          if( mailFactory != null )
          {
            String mailBody = "This email has been automatically generated by the test framework.<br>the download of the build "+releaseVersionNumber+" failed for any reason";
            mailFactory.sendMail(smtpTo, ccRecipients, "[Build Issue]", mailBody);
          }
        }
      }
      else
      {
        // installer already exist locally
        result = 1;
      }
    }
    
    return result;
  }
  
  /**
   * Runs the installer stored by the last downloadClient call with the /S argument through
   * CRunner. Any runner result other than 1 is mapped to 2.
   */
  public short installSilentlyClient()
  {
    CRunner runner = new CRunner("install silently the client", CFileUtils.quoteFilePath(localInstallerFile.toString())+" /S");
    short result = runner.requestAction((short)0, (short)-2);
    if( result != 1 )
    {
      System.out.println("silent install failed!");
      result = 2;
    }
    else
    {
      result = 1;
    }
    return result;
  }
}
