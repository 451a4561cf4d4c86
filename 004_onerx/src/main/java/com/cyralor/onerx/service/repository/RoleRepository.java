/*
 * Spring Data repository for roles keyed by an Integer id, with one lookup by role name on top of
 * the inherited CRUD and Specification queries.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.RoleEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(RoleRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface RoleRepository
    extends PagingAndSortingRepository<RoleEntity, Integer>, JpaSpecificationExecutor<RoleEntity> {

  public static final String BEAN_NAME = "roleRepository";

  // An unknown name gives an empty Optional; if several roles share the name, Spring Data throws.
  public Optional<RoleEntity> findByRoleName(String roleName);
}
