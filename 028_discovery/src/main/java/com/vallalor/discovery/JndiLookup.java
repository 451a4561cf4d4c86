/*
 * Resolves DNS SRV records through the JNDI DNS provider and turns each record into an SrvEntry.
 * One DirContext is built when the class loads and is shared by every query. srvQuery returns null
 * when the name has no SRV attribute or does not exist. Otherwise it returns a list of parsed
 * entries. Any other naming failure is rethrown as an unchecked exception.
 */
package com.vallalor.discovery;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public final class JndiLookup {
  private static final Logger LOGGER = Logger.getLogger(JndiLookup.class.getName());
  private static final String SRV = "SRV";

  /**
   * Built in the static initializer, so a failure in createInitialContext surfaces as an
   * ExceptionInInitializerError the first time the class is used.
   */
  private static final DirContext INITIAL_CONTEXT = createInitialContext();

  private JndiLookup() { }

  private static DirContext createInitialContext() {
    // Build the parameter set for the InitialDirContext.
    Hashtable<String, String> environment = new Hashtable<>();
    // See com.sun.jndi.dns.DnsContextFactory
    environment.put("java.naming.factory.initial",
                    "com.sun.jndi.dns.DnsContextFactory");
    environment.put("java.naming.provider.url", "dns:");

    try {
      // Instantiate an InitialDirContext:
      return new InitialDirContext(environment);
    } catch (NamingException ex) {
      throw new RuntimeException("Failed to create InitialDirContext for DNS lookup", ex);
    }
  }

  /**
   * Perform DNS query.
   *
   * @param query the exact string to resolve.
   * @return A List of SRV entries if there is a response, otherwise {@code null}.
   */
  @SuppressWarnings("JdkObsolete")
  static List<SrvEntry> srvQuery(final String query) {
    try {
      final DirContext ctx = INITIAL_CONTEXT;
      // Only the SRV attribute type is requested; get returns null when the response carried none.
      final Attribute dnsResult = ctx.getAttributes(query, new String[]{SRV}).get(SRV);

      if (dnsResult == null) {
        // Non-existent subdomains return an empty attribute set.
        LOGGER.finest(String.format("Query %s has no SRV attribute; " +
                                    "DNS entry is malformed or does not exist. Try using FQDN.",
                                    query));
        return null;
      }

      final List<SrvEntry> entries = new LinkedList<>();
      final NamingEnumeration<?> recordEnum = dnsResult.getAll();
      try {
        // Each record value must have the form "priority weight port target". A malformed record
        // makes SrvEntry throw an IllegalArgumentException, which neither catch below handles, so
        // it propagates to the caller.
        while (recordEnum.hasMore()) {
          entries.add(new SrvEntry(recordEnum.next().toString()));
        }
      } finally {
        // Closing in finally releases the enumeration even when parsing a record throws.
        recordEnum.close();
      }
      return entries;
    } catch (final NameNotFoundException e) {
      // NameNotFoundException is a subclass of NamingException, so this catch must stay before the
      // general one or NXDOMAIN would become an exception instead of null.
      LOGGER.finest(String.format("SRV query %s responded NXDOMAIN (not found). Try using FQDN.",
                                  query));
      return null;
    } catch (final NamingException ex) {
      throw new RuntimeException("Exception during DNS SRV query: " + query, ex);
    }
  }
}
