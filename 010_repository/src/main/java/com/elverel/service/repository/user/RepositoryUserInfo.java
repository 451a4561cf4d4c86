/*
 * Holds repository credentials across a password rotation: a primary role, plus optional previous
 * and pending roles, and a base role. Each Role carries a login, username and secret, and
 * delegates its flag lookups to a Properties value. Properties holds the enabled flag, role
 * memberships and optional privilege flags. The top-level getLogin, getUsername, getSecret and
 * isEnabled read through the primary role, so they throw NullPointerException when primary is
 * null. All fields are final and set once in a constructor.
 */
package com.elverel.service.repository.user;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * RepositoryUserInfo is a simple implementation of IRepositoryUserInfo.
 */
public class RepositoryUserInfo implements IRepositoryUserInfo {
  private final IRole m_primary; // Primary repository user
  /**
   * getSecondaryUser returns this same field.
   */
  private final IRole m_previous;  // Previous user that may be present during password rotation
  /**
   * The deprecated three-argument constructor always leaves this null.
   */
  private final IRole m_pending;   // Represents the new/next user
  /**
   * A null base role argument is replaced by the primary role.
   */
  private final IRole m_baseRole; // The base role the rest of these roles inherit from

  public static class Role implements IRole {
    private final String m_login;
    private final String m_username;
    private final String m_secret;
    /**
     * Never null, because both constructors check it before assigning.
     */
    private final Properties m_properties;

    /**
     * Login and username may differ here. Login, username and secret are not null-checked.
     */
    public Role(String login, String username, String secret, Properties properties) {
      Preconditions.checkNotNull(properties);
      m_login = login;
      m_username = username;
      m_secret = secret;
      m_properties = properties;
    }

    /**
     * Login is set to the username.
     */
    public Role(String username, String secret, Properties properties) {
      Preconditions.checkNotNull(properties);
      m_login = username;
      m_username = username;
      m_secret = secret;
      m_properties = properties;
    }

    @Override
    public String getLogin() {
      return m_login;
    }

    @Override
    public String getUsername() {
      return m_username;
    }

    @Override
    public String getSecret() {
      return m_secret;
    }

    @Override
    public boolean isEnabled() {
      // Every flag and membership getter below delegates to the shared Properties.
      return m_properties.isEnabled();
    }

    @Override
    public List<String> getRoleMembership() {
      return m_properties.getRoleMembership();
    }

    @Override
    public Optional<Boolean> isSuperuser() {
      return m_properties.isSuperuser();
    }

    @Override
    public Optional<Boolean> getCreatedb() {
      return m_properties.getCreatedb();
    }

    @Override
    public Optional<Boolean> getCreaterole() {
      return m_properties.getCreaterole();
    }

    @Override
    public Optional<Boolean> getInherit() {
      return m_properties.getInherit();
    }

    @Override
    public boolean getBypassRls() {
      return m_properties.getBypassRls();
    }
  }

  public static class Properties {
    private final boolean m_enabled;
    private final List<String> m_roles;
    private final Optional<Boolean> m_superuser;
    private final Optional<Boolean> m_createdb;
    private final Optional<Boolean> m_createrole;
    private final Optional<Boolean> m_inherit;
    private final boolean m_bypassRls;

    /**
     * Defaults: no role memberships, every optional privilege flag empty, and bypassRls false.
     */
    public Properties(boolean enabled) {
      this(enabled, Collections.emptyList(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
          false);
    }

    public Properties(boolean enabled, List<String> roles, Optional<Boolean> superuser, Optional<Boolean> createdb,
        Optional<Boolean> createrole, Optional<Boolean> inherit, boolean bypassRls) {
      // Absence must be passed as Optional.empty(). A null Optional fails here with
      // NullPointerException.
      Preconditions.checkNotNull(superuser);
      Preconditions.checkNotNull(createdb);
      Preconditions.checkNotNull(createrole);
      Preconditions.checkNotNull(inherit);

      m_enabled = enabled;
      // A null list becomes an empty list. Otherwise the list is a read-only view, so later
      // changes the caller makes to the original list still show through it.
      m_roles = ((roles == null) ? Collections.emptyList() : Collections.unmodifiableList(roles));
      m_superuser = superuser;
      m_createdb = createdb;
      m_createrole = createrole;
      m_inherit = inherit;
      m_bypassRls = bypassRls;
    }

    public boolean isEnabled() {
      return m_enabled;
    }

    public List<String> getRoleMembership() {
      return m_roles;
    }

    public Optional<Boolean> isSuperuser() {
      return m_superuser;
    }

    public Optional<Boolean> getCreatedb() {
      return m_createdb;
    }

    public Optional<Boolean> getCreaterole() {
      return m_createrole;
    }

    public Optional<Boolean> getInherit() {
      return m_inherit;
    }

    public boolean getBypassRls() {
      return m_bypassRls;
    }
  }
  
  /**
   * Builds one primary role with default Properties and no previous role. It goes through the
   * deprecated constructor, so pending is null and the base role becomes the primary role.
   */
  public RepositoryUserInfo(String login, String username, String secret, boolean enabled) {
    this(new Role(login, username, secret, new Properties(enabled)), null, null);
  }

  /**
   * Login and username are both set to the username.
   */
  public RepositoryUserInfo(String username, String secret, boolean enabled) {
    this(new Role(username, username, secret, new Properties(enabled)), null, null);
  }

    /**
   * @deprecated Use {@link RepositoryUserInfo#RepositoryUserInfo(IRole, IRole, IRole, IRole)} instead.
   */
  @Deprecated
  public RepositoryUserInfo(IRole primary, IRole secondary, IRole baseRole) {
    m_primary = primary;
    m_previous = secondary;
    m_pending = null;
    // For example, new RepositoryUserInfo(p, null, null) returns p from getBaseRole().
    m_baseRole = baseRole == null ? primary : baseRole;
  }

  public RepositoryUserInfo(IRole primary, IRole previous, IRole pending, IRole baseRole) {
    m_primary = primary;
    m_previous = previous;
    m_pending = pending;
    // Same fallback as the deprecated constructor: a null baseRole makes getBaseRole() return
    // primary.
    m_baseRole = baseRole == null ? primary : baseRole;
  }

  @Override
  public String getLogin() {
    return m_primary.getLogin();
  }

  @Override
  public String getUsername() {
    return m_primary.getUsername();
  }

  @Override
  public String getSecret() {
    return m_primary.getSecret();
  }

  @Override
  public boolean isEnabled() {
    return m_primary.isEnabled();
  }

  @Override
  public IRole getPrimaryUser() {
    return m_primary;
  }

  @Override
  @Deprecated
  public IRole getSecondaryUser() {
    // Returns the same field as getPreviousUser.
    return m_previous;
  }

  @Override
  public IRole getPendingUser() {
    return m_pending;
  }

  @Override
  public IRole getPreviousUser() {
    return m_previous;
  }


  @Override
  public IRole getBaseRole() { return m_baseRole; }
}
