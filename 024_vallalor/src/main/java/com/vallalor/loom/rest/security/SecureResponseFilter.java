/*
 * Adds an x-xss-protection header and a Content-Security-Policy header to every response, then
 * hands the request down the filter chain. The policy is picked by request URI: the exact
 * unlicensed page gets the licensing policy, anything under the offline registration folder gets
 * the offline policy, and every other URI gets the generic one. Both special policies start from a
 * fresh generic policy and overwrite single directives, so any directive they do not set keeps its
 * generic value. A new policy object is built per request, so requests share only the constant
 * fields and the registration URI.
 */
package com.vallalor.loom.rest.security;

import com.google.common.base.Joiner;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureResponseFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(SecureResponseFilter.class);

	/**
	 * Set once by the constructor and read only by getLicensingCsp, where it is appended as one
	 * more object-src source after a space.
	 */
	private String registrationUri;
	
	// Hashes of the inlined scripts of the transpiled Redux dev tools panel
	private static final String reduxDevToolsScriptHashes = 
		"'sha256-T9oXk+Q36ipraPWSTq67s1+uEjr8aQsC45iEyyM9Ztk=' 'sha256-6H5xH0BWKSKHJkgq2LGQiCWsEuOHg89uIcsPhMz0oIs='";
	
	/**
	 * Joined with single spaces into the connect-src directive; both special policies keep the
	 * generic connect-src, so every response allows these hosts.
	 */
	private static final String[] external_content_urls = {
		"https://api.dropboxapi.com", "https://www.googleapis.com",
		"https://graph.microsoft.com", "https://graph.microsoft.us",
		"https://login.microsoftonline.com", "https://login.microsoftonline.us",
		"https://api.box.com",
		"https://*.dfs.core.windows.net",
		"https://galleryapi.vallalor.com"};

	// Use enum with custom name as enum name can't contain '-'
	// Doing this so that we can use the built-in toString method
	private enum CspDirective {
		/**
		 * Each constant carries the directive name exactly as written in the header, and toString
		 * returns it, which is what Joiner prints for each map key. Enums compare by ordinal, so
		 * this declaration order sets the order of directives in the header; the list is kept
		 * alphabetical, so the output is too.
		 */
		BASEURI ("base-uri"),
		BLOCKALLMIXEDCONTENT ("block-all-mixed-content"),
		CHILDSRC ("child-src"),
		CONNECTSRC ("connect-src"),
		DEFAULTSRC ("default-src"),
		FONTSRC ("font-src"),
		FORMACTION ("form-action"),
		FRAMEANCESTORS ("frame-ancestors"),
		FRAMESRC ("frame-src"),
		IMGSRC ("img-src"),
		MANIFESTSRC ("manifest-src"),
		MEDIASRC ("media-src"),
		OBJECTSRC ("object-src"),
		PLUGINTYPES ("plugin-types"),
		REFERRER ("referrer"),
		REPORTURI ("report-uri"),
		REQUIRESRIFOR ("require-sri-for"),
		SANDBOX ("sandbox"),
		SCRIPTSRC ("script-src"),
		STYLESRC ("style-src"),
		UPGRADEINSECUREREQUESTS ("upgrade-insecure-requests"),
		WORKERSRC ("worker-src");

		private String name;

		CspDirective(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * setDirective replaces any earlier value for the same directive, which is how the special
	 * policies override generic entries. For example, with default-src set to 'self' and style-src
	 * set to 'self' 'unsafe-inline', toString gives "default-src 'self'; style-src 'self'
	 * 'unsafe-inline'", with no trailing semicolon.
	 */
	private class ContentSecurityPolicy {
		// TreeMap maintains deterministic ordering
		private TreeMap<CspDirective, String> policy = new TreeMap<>();

		public ContentSecurityPolicy() {}

		public void setDirective(CspDirective name, String value) {
			policy.put(name, value);
		}

		@java.lang.Override
		public String toString() {
			return Joiner.on("; ").withKeyValueSeparator(" ").join(policy);
		}
	}

	public SecureResponseFilter(final String registrationUri) {
		this.registrationUri = registrationUri;
	}

	@Override
	public void init(final FilterConfig filterConfig) {		
	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse resp = (HttpServletResponse)response;
		
		ContentSecurityPolicy csp;
		// An exact match on the request URI, which excludes the query string, so a query does not
		// change the choice, but a trailing slash or different letter case falls through to the
		// generic policy.
		if(req.getRequestURI().equals("/static/unlicensed.html")) {
			csp = getLicensingCsp();
		} else if(req.getRequestURI().startsWith("/static/offlineRegistrationFiles/")) {
			csp = getOfflineTrialRegistrationCsp();
    } else {
      csp = getGenericCsp();
    }

      // Both headers are set before chain.doFilter, so they are in place before the servlet or
      // later filters write and commit the response.
      resp.setHeader("x-xss-protection", "1; mode=block");
      resp.setHeader("Content-Security-Policy", csp.toString());
	    chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
   
  private ContentSecurityPolicy getGenericCsp() {
    ContentSecurityPolicy csp = new ContentSecurityPolicy();
    csp.setDirective(CspDirective.DEFAULTSRC, "'self'");
    csp.setDirective(CspDirective.STYLESRC, "'self' 'unsafe-inline'");
    // Allow loading static images from https, and data: encoding URL scheme for base64 encoded images
    csp.setDirective(CspDirective.IMGSRC, "'self' data: https://galleryapi.vallalor.com/productfiles/");
    // Allow own scripts, chrome extensions and the Redux dev tools inline scripts
    csp.setDirective(CspDirective.SCRIPTSRC, "'self' chrome-extension: " + reduxDevToolsScriptHashes);
    csp.setDirective(CspDirective.OBJECTSRC, "'self' data:");
    csp.setDirective(CspDirective.FRAMESRC, "data:");
    // For example, this yields "'self' " followed by every URL in external_content_urls, each
    // separated by one space.
    csp.setDirective(CspDirective.CONNECTSRC, "'self' " + String.join(" ", external_content_urls));
    return csp;
  }

  private ContentSecurityPolicy getLicensingCsp() {
    // Only object-src differs from the generic policy; its position in the header does not change,
    // because the TreeMap key is the same.
    ContentSecurityPolicy csp = getGenericCsp();
    csp.setDirective(CspDirective.OBJECTSRC, "data: 'self' " + registrationUri);

    return csp;
	}
   
  private ContentSecurityPolicy getOfflineTrialRegistrationCsp() {
    ContentSecurityPolicy csp = getGenericCsp();
    String inlinedScripts = "'sha256-msmgCalw7zU3D8eRkfDPsI24lhiwgvmEz2ChjvBTxmk=' " +
        "'sha256-kyaV2A3dlzKHsmoyv2CTCj3qOrTA9/kZmIsItC19I5o=' " +
        "'sha256-k8Kx+oSRaLZ+X7/r67j0Mow6bzS2pemyX++9YAOg3BU=' " +
        "'sha256-qwc3Rp4oiFv3AsN+xiyv/1r8CzXyc/8ydjhWSB2Xiaw=' " +
        "'sha256-ANuUfc4OBtsolIVrMA8q7rlQ637qa5OJISyxpd5Z84c=' " +
        "'sha256-FI8lyJOLfzGf2dZHrIFF0TuICByRZzqUpeNm7M6LrII=' " +
        "'sha256-yRuIai6bGaoPer+1nLRSPIGPJXi0aHJSV9NgY4CaPKY=' " +
        "'sha256-Sg/FVvjUXOPZZ8Q1tj/qN0aaXVlm4XV+9CMtvWIjvZ8=' " +
        "'sha256-H9caBqunRraCcSxlPmfKI0WRUsh6hcLuziAcTPAz8+U=' " +
        "'sha256-pVxaW4FZgVfG879HV/f1YtqIbhIRCMOcanm4BjsEDlA=' " +
        "'sha256-HC1RdPoHHM/JEHfxmZC9DsSNcQiwNZzYKv8s/zpeV1g=' " +
        "'sha256-hR7hXY4ubU2/ygbRnweiAYrXa8tFNCtjSapHCpNCbxE=' " +
        "'sha256-GnNGbCXOux59d7hXyLEoHyEwy9sauP4EgsBfqOQbEm0=' " +
        "'sha256-XYayyeWFdGp56daBNnYDe3aPeYkniWgE3zpyKkhIszg=' " +
        "'sha256-fmspGmFqIbuHRnVVD8RVr/ilvlwG933Zrqe9c+oNcqU=' " +
        "'sha256-7qsIJZdApuujO3snc2idtuyMz2jAdHNWS2ZLL6weF/A=' " +
        "'sha256-3phYnwDcc712452fcX7cLwJ3tPngHkYefte/1fBFeeE=' " +
        "'sha256-FFZvex4DDBRRJyTdzJS62yKHTwlAEqhJTDMhqQKuHgE=' " +
        "'sha256-nTwtT1VwXnT4yPWbM9PACh1biCvHoSzye/u3Z00+ZCY=' " +
        "'sha256-/OKTCpRN3GPGsm6NXlG5YZJua3MIh19QXMM4E/QB558=' " +
        "'sha256-+cWKHXk27yOIHD9k1Z0o0gpuAbQKtURlBv1CWOEfyWw=' " +
        "'sha256-fpOeIPatF03c4CbDpcrnOLW5PgIbDzEt379+pJz7fxc=' " +
        "'sha256-viE160jYuPuXgUCv7dU/sIZfwBFekRAWYQJAd6EBnNo=' " +
        "'sha256-hvLL/SQq/hVu7+J3CHsNq5rNgfdl5ynA5JFGrwRH/68=' " +
        "'sha256-C4adTAo/lVyAGD6rs7xOcm+KOMbSQOX04KXt8G93CBo=' " +
        "'sha256-vpiSiwZ6DghKY7+C2wyHRA8V0HFBWmIr/hFGGpkQEW0=' " +
        "'sha256-1zRWiJzL99JQbVWdgCZ7BrWBSTdHzJOY/fZ0SDfIRCo=' " +
        "'sha256-yjmiTr0z2DMEwTc+ZaVkhDpk9a8AnjVCzjM7cfa/VzI=' "+
        "'sha256-Guy50RpqBGnbTHVit9Dlzb1quS3cS6SF5lnrLc9rJLI=' " +
        "'sha256-M0F6idc6I05mXJSxAr1QqJAplREoo0bUsMWH24crT5M=' " +
        "'sha256-FiT2JeTEhBBTbzuX7GJx7IzsKWrPLO3643Tiq6FrrcE=' " +
        "'sha256-o/FXf1avFoOrvNc1WhVgN1zXZfY22f1eYJXkIYOkP+M=' " +
        "'sha256-aBNHkfOd2JeummjGhltM/LUrptl4VI4oLZtP7l7iD4Y=' " +
        "'sha256-DY15eJT55qCuS8XZbv83gegZWxmczc6hxitMw0rYEu4=' " +
        "'sha256-7ZwgWiW5U7ENs/E0BYglmSgLeDkabjhvDd0vsWcuZC8=' " +
        "'sha256-T6Az5uqJESBOVPH/57c7+UBAANLidVfYt8CJHjDA0N4=' " +
        "'sha256-tCAYumcW6vUZOFcIOmGqJIcfpqpW80LM8rugBTLk5fk=' " +
        "'sha256-fAmgAI4vdG+FOsmK5nGgcJnqr2Q4YKN82zmnluY9KbA=' " +
        "'sha256-Y8Ie6RexTAKwlEv+aQwkPKlRVGyOv+SKGZbn5MNvuzg=' " +
        "'sha256-kiuypOVA/SZBSkLNb0PGydvHhQn2oifZ6Kg0wqrJ77Y=' " +
        "'sha256-hgR5Pnw6D8cKsdMXNsu8GYhPSXxYd2ZJpD//A33aPTY=' " +
        "'sha256-DggvsYhFUu3kFcyZXcgBqpcgLzbBhLSdXNuA9B9+3dk=' " +
        "'sha256-81t/s5SDELPSoiwcslwbT/1SFzAMOecfRWYRsotF5FM='";
    // The generic policy sets no font-src, so only offline registration pages carry this
    // directive; elsewhere fonts fall back to default-src 'self'.
    csp.setDirective(CspDirective.FONTSRC, "'self' data:");
    // Replaces the generic script-src entirely, so the dev tools hashes from the generic policy
    // are not allowed on these pages, and only the listed inline script hashes are.
    csp.setDirective(CspDirective.SCRIPTSRC, "'self' chrome-extension: " + inlinedScripts);

    return csp;
  }
}
