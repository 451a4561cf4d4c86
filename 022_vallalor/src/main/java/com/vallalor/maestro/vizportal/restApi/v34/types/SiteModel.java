/*
 * Copies a site's id and name between the v34 SiteType and the contract Site in either direction,
 * building a new object each time.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.SiteType;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.Site;

public class SiteModel
{
    public static Site toSite(SiteType siteType)
    {
        return new Site(siteType.getId(), siteType.getName());
    }

    public static SiteType toSiteType(Site site)
    {
        SiteType ret = new SiteType();
        ret.setId(site.id);
        ret.setName(site.name);
        return ret;
    }
}
