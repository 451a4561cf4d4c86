package com.elverel.service.repository.user;

import java.util.List;
import java.util.Optional;

/**
 * A repository role with its credentials and the attributes it is created with; an empty Optional
 * leaves the server's default.
 */
public interface IRole extends IBasicRepositoryUserInfo {
  List<String> getRoleMembership();

  Optional<Boolean> isSuperuser();

  Optional<Boolean> getCreatedb();

  Optional<Boolean> getCreaterole();

  Optional<Boolean> getInherit();

  boolean getBypassRls();
}
