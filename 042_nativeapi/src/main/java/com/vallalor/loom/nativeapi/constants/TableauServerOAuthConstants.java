package com.vallalor.loom.nativeapi.constants;

/**
 * Only the client-name text matters here; the class holds no state or behaviour.
 */
public class TableauServerOAuthConstants {

    //this is used in order to bypass (some) verifications while creating the OAuth dll flow so we can correctly point to tableau-server
    //otherwise, the flows might incorrectly use tds
    public static final String valueTableauServerOAuthClientName = "tableau-server";
}
