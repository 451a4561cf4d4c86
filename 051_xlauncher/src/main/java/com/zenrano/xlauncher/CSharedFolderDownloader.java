/*
 * Finds numbered release folders in an upload directory and copies files out of it, treating every
 * source as a file path. getReleaseNumbers keeps each entry whose name parses as an int and that
 * holds win32/build.log, in listing order and unsorted. downloadFile hands the copy to CFileUtils.
 */
package com.zenrano.xlauncher;

import com.zenrano.xcommon.utils.CFileUtils;

import java.io.File;
import java.util.Vector;

public class CSharedFolderDownloader
{
  static final String TRACE_HEADER = "    {share download}  ";
    
  /**
   * Example: folders 42 and 43 where only 42/win32/build.log exists give [42]; 43 is traced as not
   * finished, and a non-numeric name such as notes is skipped silently. File.listFiles guarantees
   * no order, so callers must sort.
   */
  public Vector<Integer> getReleaseNumbers(String uploadDir)
  {
    int nbReleases = 0;
    Vector result = new Vector();

    File folder = new File(uploadDir);
    File allFiles[] = folder.listFiles();
    if( allFiles == null )
    {
      // the upload folder does not exist or cannot be read
      allFiles = new File[0];
    }
    for( int i = 0; i < allFiles.length; i++ )
    {
      File file = allFiles[i];
      String fileName = file.getName();
      Integer releaseNumber = null;
      try
      {
        releaseNumber = Integer.parseInt(fileName);
        
        // check that the current release is effectively finished
        File registerFile = new File(uploadDir+"/"+fileName+"/win32/build.log");
        if( registerFile.exists() == true )
        {
          result.add(releaseNumber);
          System.out.println(TRACE_HEADER+"available release: "+fileName);
          nbReleases++;
        }
        else
        {
          System.out.println(TRACE_HEADER+"not yet finished release: "+fileName);
        }
      }
      catch( NumberFormatException nfe )
      {
        // just ignore non-numeric file names
      }
    }
    System.out.println(TRACE_HEADER+"nb releases: "+nbReleases);
    
    return result;
  }
  
  /**
   * Returns whatever CFileUtils.copyFileToFile reports for the copy.
   */
  public boolean downloadFile(File destFile, String sourceFileName, boolean override)
  {
    System.out.println(TRACE_HEADER+"trying to download "+sourceFileName+"...");
    File sourceFile = new File(sourceFileName);
    return CFileUtils.copyFileToFile(sourceFile, destFile, override);
  }
}
