/*
 * Resource paths for the unlicensed page and for the folder of offline registration pages.
 */
package com.vallalor.loom.rest.desktop.licensing;

public final class MaestroLicensingConstants {
    public static final String LICENSING_PAGE = "/static/unlicensed.html";
    public static final String OFFLINE_REGISTRATION_PAGES = "/static/offlineRegistrationFiles/";
}
