/*
 * Exposes three string accessors for a principal: username, organization and application.
 */
package com.landetia.ds.ltg.util;

public interface PrincipalInfoAdapter {

    String username();

    String organization();

    String application();

}
