package com.elverel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

/**
 * FIPS is about restricting SSL contexts to TLSv1.2 and TLSv1.3 and forcing newly formed
 * TLSv1.2 connections to use extended master secret computation.
 *
 * The "jdk.tls.useExtendedMasterSecret" system property is set from the code when a
 * TLSv1.2 context is requested while FIPS is enforced.
 */
public final class FIPS {

	private static final String FIPS_ENABLED_PATH = "/proc/sys/crypto/fips_enabled";
	private static final String[] ALLOWED_SSL_PROTOCOLS = { "TLSv1.2", "TLSv1.3" };

	private FIPS() {
		// Utility class
	}

	public static String[] getAllowedSSLProtocols() {
		// This returns the shared array that getSSLContext checks, so callers must not modify it.
		return ALLOWED_SSL_PROTOCOLS;
	}

	private static boolean onLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

	/**
	 * True if we are running on linux
	 * and FIPS is enabled in the Java system properties ("sfdc.enableFips").
	 */
	public static boolean isEnabled() {
		// Only the exact lowercase "true" enables it, and an unset property gives false.
		return onLinux() && "true".equals(System.getProperty("sfdc.enableFips"));
	} 

	/**
	 * @return True if we are running on linux and FIPS mode is activated in the linux os
	 */
	public static boolean isEnabledByOS() {
		return onLinux() && isEnabledByOS(FIPS_ENABLED_PATH);
	}

	static boolean isEnabledByOS(String fipsEnabledPath) {
		File f = new File(fipsEnabledPath);
		if(!f.exists()) return false;		// We default to false if we have no file
		
		try (BufferedReader br = new BufferedReader(new FileReader(f));){
			String line = br.readLine();
			// Only the first line counts, and it must be exactly "1". An empty file reads as null
			// and gives false.
			return "1".equals(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false; 	// We default to false if we cannot read properly
	}
	
	/**
	 * Returns a SSLContext in compliance with FIPS requirements. 
	 * Please note that trying to create a context when the FIPS requirements are not met
	 * throws an IllegalStateException.
	 * 
	 * @param sslProtocol the suggested SSL protocol
	 * @return the SSL context for the protocol, TLSv1.2 for "TLS" or "TLSv1.2" while FIPS is enforced
	 */
	public static SSLContext getSSLContext(String sslProtocol) {
		try {

			if (!isEnabled()) {
				// Without FIPS, any protocol name passes straight through.
				return SSLContext.getInstance(sslProtocol);
			}

			// Plain "TLS" is pinned to TLSv1.2, so it never yields TLSv1.3 while FIPS is enforced.
			if (sslProtocol.equals("TLS") || sslProtocol.equals("TLSv1.2")) {
				// Force extended master secret computation for new TLSv1.2 connections
				System.setProperty("jdk.tls.useExtendedMasterSecret", "true");
				return SSLContext.getInstance("TLSv1.2");
			}

			// Only "TLSv1.3" can still match here, since both TLSv1.2 names were handled above.
			if (Arrays.asList(ALLOWED_SSL_PROTOCOLS).contains(sslProtocol)) {
				return SSLContext.getInstance(sslProtocol);
			}

			throw new IllegalStateException(
					String.format("The SSL protocol requested (%s) is not allowed while FIPS is enforced.", sslProtocol));
		} catch(Exception e) {
			// Every failure leaves as an IllegalStateException with the original as its cause,
			// including the disallowed-protocol exception thrown just above.
			throw new IllegalStateException("Failed to initialize SSL Context", e);
		}
	}
}
