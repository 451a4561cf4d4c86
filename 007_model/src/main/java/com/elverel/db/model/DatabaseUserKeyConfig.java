/*
 * Holds the JSON-mapped names of keys describing a database user, its role memberships and whether
 * it needs elevated privileges; Gson fills the private fields by their serialized names, the
 * getters hand them back unchanged, and toString renders every field.
 */
package com.elverel.db.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DatabaseUserKeyConfig 
{
    public String getUsernameKey() {
        return m_usernameKey;
    }

    public String getEnabledKey() {
        return m_enabledKey;
    }

    /**
     * Wraps the field with Optional.ofNullable, so an omitted JSON key yields an empty Optional
     * and callers can tell unset apart from false.
     */
    public Optional<Boolean> getNeedsElevatedPrivileges() { return Optional.ofNullable(m_needsElevatedPrivileges); }

    public String getPasswordKey() {
        return m_passwordKey;
    }

    /**
     * Returns the stored list itself, or null when the JSON had no roleMemberships key.
     */
    public List<String> getRoleMemberships() {
        return m_roleMemberships;
    }

    public String getServiceRoleKey() {
        return m_serviceRoleKey;
    }

    public String getSingleSiteRoleKey() {
        return m_singleSiteRoleKey;
    }

    public String getCrossSiteRoleKey() {
        return m_crossSiteRoleKey;
    }

    /**
     * JSON names come from these annotations, so renaming a Java field keeps the JSON format but
     * changing an annotation value breaks existing input.
     */
    @SerializedName("usernameKey")
    private String m_usernameKey;
    @SerializedName("enabledKey")
    private String m_enabledKey;
    @SerializedName("passwordKey")
    private String m_passwordKey;

    /**
     * A Boolean wrapper keeps a missing key as null rather than false.
     */
    @SerializedName("needsElevatedPrivileges")
    private Boolean m_needsElevatedPrivileges;

    @SerializedName("roleMemberships")
    private ArrayList<String> m_roleMemberships;

    @SerializedName("serviceRoleKey")
    private String m_serviceRoleKey;
    @SerializedName("singleSiteRoleKey")
    private String m_singleSiteRoleKey;
    @SerializedName("crossSiteRoleKey")
    private String m_crossSiteRoleKey;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("LeastPrivilegeUserKeyConfig{");
        sb.append("m_usernameKey='").append(m_usernameKey).append('\'');
        sb.append(", m_enabledKey='").append(m_enabledKey).append('\'');
        sb.append(", m_passwordKey='").append(m_passwordKey).append('\'');
        // Unquoted because it is a Boolean; prints null when unset.
        sb.append(", m_needsElevatedPrivileges=").append(m_needsElevatedPrivileges);
        sb.append(", m_roleMemberships=").append(m_roleMemberships);
        sb.append(", m_serviceRoleKey='").append(m_serviceRoleKey).append('\'');
        sb.append(", m_singleSiteRoleKey='").append(m_singleSiteRoleKey).append('\'');
        sb.append(", m_crossSiteRoleKey='").append(m_crossSiteRoleKey).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
