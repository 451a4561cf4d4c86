/*
 * Wraps one folder on an SMB share, reached through jcifs with a credentialed context built once
 * in the constructor, and offers listing, upload, download, copy and delete by name inside it.
 * Each name-based operation first calls resolveFile, which builds the SmbFile and rejects names
 * whose canonical path leaves the folder. Transfers stream through an 8192-byte buffer and print
 * one '#' per read to standard output. They return 1 on success and 2 on the failures they catch,
 * with the cause printed to standard error. The listing methods return null instead.
 */
package com.zenrano.xcommon.utils.network;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class CSmbFactory {
	
	/**
	 * Folder URL without a trailing slash; every method appends "/" itself, so a value that
	 * already ends in a slash yields a double slash.
	 */
	private final String	path;
	private final String	username;
	private final String	password;
	/**
	 * Shared by every SmbFile this object creates; stays null if building the authenticator or
	 * context threw.
	 */
	private CIFSContext context;
	
	public CSmbFactory(String path, String username, String password) {
		this.path = path;
		this.username = username;
		this.password = password;
		
		System.out.println("    {            } [smb fact      ]  path    : "+this.path);
		System.out.println("    {            } [smb fact      ]  username: "+this.username);
		
		try {
			// The empty first argument is the domain, so authentication uses only the user name
			// and password given.
			NtlmPasswordAuthenticator auth = new NtlmPasswordAuthenticator("",username, password );
			context = SingletonContext.getInstance().withCredentials(auth);
		} catch (Exception e) {
			e.printStackTrace();
			context = null;
		}

	}
	
	public String[] listfiles()
	{
		SmbFile smbFile = null;
		
		try {
			// The trailing slash marks the URL as a directory, which jcifs expects before listing
			// its contents.
			smbFile = new SmbFile(path+"/", context);
			return smbFile.list();
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB listing: "+e.toString());
			return null;
		} finally {
			if(smbFile!=null)
				smbFile.close();
		}
	}
	
	/**
	 * Returns the bare names of entries matching the prefix as a raw Vector of Strings, or null if
	 * any step throws.
	 */
	public Vector listfiles(String startingwith)
	{
		Vector listFiles = new Vector();
		SmbFile[] arrayFiles = null;
		SmbFile dir = null;
		
		try {
			dir = new SmbFile(path+"/", context);
			// The pattern is the prefix plus "*", so "rep" matches "report.pdf" and "rep", and an
			// empty prefix matches everything.
			arrayFiles = dir.listFiles(startingwith+"*");
			for(int i =0; i<arrayFiles.length; i++)
				listFiles.add(arrayFiles[i].getName());
			
			return listFiles;
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB listing: "+e.toString());
			return null;
		} finally {
			// Each child SmbFile returned by listFiles holds its own handle and is closed here,
			// along with the directory.
			if(arrayFiles!=null)
				for(int i =0; i<arrayFiles.length; i++)
					arrayFiles[i].close();
			if(dir!=null)
				dir.close();
		}
	}
	
	/**
	 * Turns a name relative to the folder into an SmbFile and throws MalformedURLException when
	 * the canonical form escapes the folder. The caller owns the returned file and must close it.
	 */
	private SmbFile resolveFile(String fileName) throws MalformedURLException
	{
		SmbFile base = new SmbFile(path+"/", context);
		SmbFile file = new SmbFile(path+"/"+fileName, context);
		String basePath = base.getCanonicalPath();
		// Without the added slash, a folder "storage" would accept "../storage2/x", because
		// "storage2/x" starts with "storage". With it, the prefix becomes "storage/" and that name
		// is rejected.
		if(!basePath.endsWith("/"))
			basePath += "/";
		base.close();
		// For example, "a/../b.txt" canonicalises to the folder plus "/b.txt" and passes, while
		// "../other/b.txt" resolves to a sibling folder and fails the prefix test.
		if(!file.getCanonicalPath().startsWith(basePath)) {
			file.close();
			throw new MalformedURLException("File name outside of the storage folder: "+fileName);
		}
		return file;
	}
	
	/**
	 * Copies the multipart part named "file" from the request to the given name in the folder,
	 * creating or replacing it.
	 */
	public short uploadFile_API(HttpServletRequest myRequest, String distantFileName)
	{
		SmbFile smbFile = null;
		
		try {
			// If the request has no "file" part, getPart returns null and this line throws. The
			// catch below then turns that into status 2 before any remote file is resolved.
			System.err.println("    {            } [smb fact      ]  request content type = "+myRequest.getPart("file").getContentType());
			smbFile = resolveFile(distantFileName);
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB remote files to upload: "+e.toString());
			return 2;
		}
		
		InputStream fileSrc = null;
		BufferedInputStream in = null;
		SmbFileOutputStream smbFileOutputStream = null;
		
		try {
			
			fileSrc = myRequest.getPart("file").getInputStream();			
			in = new BufferedInputStream(fileSrc);
			smbFileOutputStream = new SmbFileOutputStream(smbFile);
			
			byte[] buf = new byte[8192];
			int n;
			
			// The loop ends when read returns 0 or -1. A 20,000-byte upload typically prints three
			// marks (8192, 8192, 3616).
			while ( (n = in.read(buf)) > 0)
			{
				System.out.print("#");
				smbFileOutputStream.write(buf, 0, n);
			}
			System.out.println("");
			
			// Flushing and closing before leaving the try lets a failed final write be reported as
			// status 2 instead of only being printed in finally.
			smbFileOutputStream.flush();
			smbFileOutputStream.close();
			in.close();
			fileSrc.close();
			
		} catch (SmbException e) {
			System.err.println("    {            } [smb fact      ]  SmbException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (MalformedURLException e) {
			System.err.println("    {            } [smb fact      ]  MalformedURLException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (UnknownHostException e) {
			System.err.println("    {            } [smb fact      ]  UnknownHostException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (IOException e) {
			System.err.println("    {            } [smb fact      ]  IOException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (Throwable e) {
			System.err.println("    {            } [smb fact      ]  Exception uploading files to the SMB file system: "+e.toString());
			return 2;
		} finally {
			// Repeats the closes for paths where an exception skipped them; an IOException here is
			// printed but leaves the returned status unchanged.
			try {
				if(smbFileOutputStream!=null)
					smbFileOutputStream.close();
				if(in!=null)
					in.close();
				if(fileSrc!=null)
					fileSrc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(smbFile!=null)
				smbFile.close();
		}
		
		return 1;
	}
	
	/**
	 * Same flow as the request upload, but reads a local file; a missing or unreadable local file
	 * surfaces as an IOException and returns 2.
	 */
	public short uploadFile(File localSrc, String distantFileName)
	{
		SmbFile smbFile = null;
		
		try {
			
			smbFile = resolveFile(distantFileName);
			
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB remote files to upload: "+e.toString());
			return 2;
		}
		
		FileInputStream fileSrc = null;
		BufferedInputStream in = null;
		SmbFileOutputStream smbFileOutputStream = null;
		
		try {
			
			fileSrc = new FileInputStream(localSrc);			
			in = new BufferedInputStream(fileSrc);
			smbFileOutputStream = new SmbFileOutputStream(smbFile);
			
			byte[] buf = new byte[8192];
			int n;
			
			while ( (n = in.read(buf)) > 0)
			{
				System.out.print("#");
				smbFileOutputStream.write(buf, 0, n);
			}
			System.out.println("");
			
			smbFileOutputStream.flush();
			smbFileOutputStream.close();
			in.close();
			fileSrc.close();
			
		} catch (SmbException e) {
			System.err.println("    {            } [smb fact      ]  SmbException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (MalformedURLException e) {
			System.err.println("    {            } [smb fact      ]  MalformedURLException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (UnknownHostException e) {
			System.err.println("    {            } [smb fact      ]  UnknownHostException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (IOException e) {
			System.err.println("    {            } [smb fact      ]  IOException uploading files to the SMB file system: "+e.toString());
			return 2;
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception uploading files to the SMB file system: "+e.toString());
			return 2;
		} finally {
			try {
				if(smbFileOutputStream!=null)
					smbFileOutputStream.close();
				if(in!=null)
					in.close();
				if(fileSrc!=null)
					fileSrc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(smbFile!=null)
				smbFile.close();
		}
		
		return 1;
	}
	
	/**
	 * Writes the remote file into a stream the caller supplies. Once the name resolves, this
	 * method closes that stream on every path. If resolution fails, it returns 2 and leaves the
	 * stream open.
	 */
	public short downloadFile_API(OutputStream toDownloadFile, String distantFileName)
	{
		SmbFile smbFile = null;
		
		try {
			
			smbFile = resolveFile(distantFileName);
			
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB remote files to download: "+e.toString());
			return 2;
		}
		
		SmbFileInputStream in = null;
		BufferedInputStream bin = null;
		
		try {
			
			in = new SmbFileInputStream(smbFile);
			bin = new BufferedInputStream(in);
			
			byte[] buf = new byte[8192];
			int n;

			while ((n = bin.read(buf)) > 0)
			{
				System.out.print("#");
				toDownloadFile.write(buf, 0, n);
			}
			System.out.println("");
			
			toDownloadFile.flush();
			toDownloadFile.close();
			bin.close();
			in.close();
			
		} catch (SmbException e) {
			System.err.println("    {            } [smb fact      ]  SmbException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (MalformedURLException e) {
			System.err.println("    {            } [smb fact      ]  MalformedURLException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (UnknownHostException e) {
			System.err.println("    {            } [smb fact      ]  UnknownHostException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (IOException e) {
			System.err.println("    {            } [smb fact      ]  IOException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception downloading files from the SMB file system: "+e.toString());
			return 2;
		} finally {
			try {
				// Closed without a null check because the caller's stream is a parameter, not
				// something opened here.
				toDownloadFile.close();
				if(bin!=null)
					bin.close();
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(smbFile!=null)
				smbFile.close();
		}
		
		return 1;
	}
	
	/**
	 * Copies the remote file into a local file, creating or truncating it.
	 */
	public short downloadFile(String distantFileName, File toDownloadFile)
	{
		SmbFile smbFile = null;
		
		try {
			
			smbFile = resolveFile(distantFileName);
			
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB remote files to download: "+e.toString());
			return 2;
		}
		
		SmbFileInputStream in = null;
		BufferedInputStream bin = null;
		FileOutputStream fileDest = null;
		
		try {
			
			in = new SmbFileInputStream(smbFile);
			bin = new BufferedInputStream(in);
			// Opening the local file only after the SMB stream has opened means an unreadable
			// remote file leaves no empty local file behind.
			fileDest = new FileOutputStream(toDownloadFile);
			
			byte[] buf = new byte[8192];
			int n;

			while ((n = bin.read(buf)) > 0)
			{
				System.out.print("#");
				fileDest.write(buf, 0, n);
			}
			System.out.println("");
			
			fileDest.flush();
			fileDest.close();
			bin.close();
			in.close();
			
		} catch (SmbException e) {
			System.err.println("    {            } [smb fact      ]  SmbException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (MalformedURLException e) {
			System.err.println("    {            } [smb fact      ]  MalformedURLException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (UnknownHostException e) {
			System.err.println("    {            } [smb fact      ]  UnknownHostException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (IOException e) {
			System.err.println("    {            } [smb fact      ]  IOException downloading files from the SMB file system: "+e.toString());
			return 2;
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception downloading files from the SMB file system: "+e.toString());
			return 2;
		} finally {
			try {
				if(fileDest!=null)
					fileDest.close();
				if(bin!=null)
					bin.close();
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(smbFile!=null)
				smbFile.close();
		}
		
		return 1;
	}
	
	/**
	 * Both names are resolved inside the folder, and the bytes travel through this process, read
	 * from one SMB stream and written to the other.
	 */
	public short copyFile(String fileSrc, String fileDest)
	{
		SmbFile smbFileSrc = null;
		SmbFile smbFileDest = null;
		
		try {
			
			smbFileSrc = resolveFile(fileSrc);
			smbFileDest = resolveFile(fileDest);
			
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB remote files to copy: "+e.toString());
			// Reached when the destination name fails to resolve after the source succeeded, so
			// the already-open source handle is released here.
			if(smbFileSrc!=null)
				smbFileSrc.close();
			return 2;
		}
		
		SmbFileInputStream in = null;
		SmbFileOutputStream out = null;
		
		try {
			
			in = new SmbFileInputStream(smbFileSrc);
			out = new SmbFileOutputStream(smbFileDest);
			
			byte[] buf = new byte[8192];
			int n;

			while ((n = in.read(buf)) > 0) {
				System.out.print("#");
				out.write(buf, 0, n);
			}
			System.out.println("");

			out.flush();
			out.close();
			in.close();
			
		} catch (SmbException e) {
			// Unlike the other methods, these messages omit the exception text, so the log shows
			// only which exception type occurred.
			System.err.println("    {            } [smb fact      ]  SmbException copying files on the SMB file system");
			return 2;
		} catch (MalformedURLException e) {
			System.err.println("    {            } [smb fact      ]  MalformedURLException copying files on the SMB file system");
			return 2;
		} catch (UnknownHostException e) {
			System.err.println("    {            } [smb fact      ]  UnknownHostException copying files on the SMB file system");
			return 2;
		} catch (IOException e) {
			System.err.println("    {            } [smb fact      ]  IOException copying files on the SMB file system");
			return 2;
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception copying files on the SMB file system");
			return 2;
		} finally {
			try {
				if(out!=null)
					out.close();
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(smbFileDest!=null)
				smbFileDest.close();
			if(smbFileSrc!=null)
				smbFileSrc.close();
		}
		
		return 1;
	}
	
	/**
	 * Removes one name inside the folder. Resolution failures and SmbException from the delete
	 * both return 2, and the resolved handle is closed in either case.
	 */
	public short deleteFile(String fileNeedToDelete)
	{
		SmbFile smbFileToDelete = null;
		
		try {
			
			smbFileToDelete = resolveFile(fileNeedToDelete);
			
		} catch (Exception e) {
			System.err.println("    {            } [smb fact      ]  Exception instanciating SMB remote files to delete: "+e.toString());
			return 2;
		}

		try {
			smbFileToDelete.delete();
		} catch (SmbException e) {
			System.err.println("    {            } [smb fact      ]  SmbException deleting files on the SMB file system");
			return 2;
		} finally {
			smbFileToDelete.close();
		}
		
		return 1;
	}
	
	/**
	 * Runs a single upload of a local file into the folder root with fixed settings and prints
	 * markers around it. The returned status is not checked.
	 */
	public static void main(String[] args)
	{
		CSmbFactory cSmb = new CSmbFactory("smb://192.168.100.113/storage", "root", "PASSWORD_PLACEHOLDER");

		System.err.println("- - - uploading...");
		cSmb.uploadFile(new File("C:/Users/user/screen_2019-09-25-12-57-16.png"), "screen_2019-09-25-12-57-16.png");
		
		System.err.println("- - - completed...");
	}

}
