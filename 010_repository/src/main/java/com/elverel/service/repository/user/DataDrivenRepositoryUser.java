/*
 * Adapts a DatabaseUserKeyConfig to IRepositoryUser. The key getters and needsElevatedPrivileges
 * forward directly to the config, and name() reuses the username key. defaultRoleMemberships turns
 * each configured string of the form "package.EnumClass.CONSTANT" into the enum constant it names,
 * which must implement IRepositoryUser. Entries that cannot be resolved are logged and dropped.
 */
package com.elverel.service.repository.user;

import com.elverel.db.model.DatabaseUserKeyConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataDrivenRepositoryUser is an IRepositoryUser backed by a config driven DatabaseUserKeyConfig.
 */
public class DataDrivenRepositoryUser implements IRepositoryUser {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DataDrivenRepositoryUser.class);

    private DatabaseUserKeyConfig m_userKeyConfig;

    public DataDrivenRepositoryUser(DatabaseUserKeyConfig userKeyConfig) {
        m_userKeyConfig = userKeyConfig;
    }

    @Override
    public String getUsernameKey() {
        return m_userKeyConfig.getUsernameKey();
    }

    @Override
    public String getEnabledKey() {
        return m_userKeyConfig.getEnabledKey();
    }

    @Override
    public String getPasswordKey() {
        return m_userKeyConfig.getPasswordKey();
    }

    @Override
    public Optional<Boolean> needsElevatedPrivileges() {
        return m_userKeyConfig.getNeedsElevatedPrivileges();
    }

    @Override
    public List<IRepositoryUser> defaultRoleMemberships() {
        // A null membership list gives a new empty mutable list, not null.
        if(m_userKeyConfig.getRoleMemberships() == null) return new ArrayList<>();

        List<IRepositoryUser> roles = new ArrayList<>();
        for(String role : m_userKeyConfig.getRoleMemberships()) {
            try {
                // canonicalName contains both the class and the enum value for an enum, but we only want to pass in the enum value
                String enumName = role.substring(role.lastIndexOf(".") + 1); 
                // Everything before the last dot is the class name. For example, "a.b.Roles.ADMIN"
                // gives className "a.b.Roles" and enumName "ADMIN". With no dot, lastIndexOf is -1
                // and substring(0, -1) throws, which the catch below handles.
                String className = role.substring(0, role.lastIndexOf("."));
                // Class.forName throws if the class is absent, valueOf throws if the constant does
                // not exist, and the cast throws if the constant is not an IRepositoryUser. Each
                // of these is caught per entry.
                IRepositoryUser user = (IRepositoryUser) Enum.valueOf((Class<Enum>) Class.forName(className), enumName);
                roles.add(user);
            } catch(Exception ex) {
                // The exception is the last argument, so SLF4J logs its stack trace. The loop then
                // continues, so the result can be shorter than the configured list.
                S_LOGGER.error("Failed to load Role Memberships from canonicalName {} for the role", role, ex);
            }     
        }

        return roles;
    }
    
    @Override
    public String name() {
        // The name is the username key, the same value getUsernameKey returns.
        return m_userKeyConfig.getUsernameKey();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DataDrivenRepositoryUser{");
        sb.append("m_userKeyConfig=").append(m_userKeyConfig);
        sb.append('}');
        return sb.toString();
    }
}
