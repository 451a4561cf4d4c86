package com.elverel.service.repository.user;

import java.util.List;
import java.util.Optional;

/**
 * A kind of repository user, named by the config keys that hold its username, password and
 * enabled flag. Enums implement it, so name() is the enum constant's name.
 */
public interface IRepositoryUser {
  String getUsernameKey();

  String getEnabledKey();

  String getPasswordKey();

  Optional<Boolean> needsElevatedPrivileges();

  List<IRepositoryUser> defaultRoleMemberships();

  String name();
}
