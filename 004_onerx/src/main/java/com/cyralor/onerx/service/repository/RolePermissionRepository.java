/*
 * Spring Data repository for role-permission links keyed by an Integer id. It adds nothing beyond
 * the inherited paging, CRUD and Specification queries.
 */
package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.RolePermissionEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(RolePermissionRepository.BEAN_NAME)
@Transactional(rollbackFor = {Exception.class})
public interface RolePermissionRepository
    extends PagingAndSortingRepository<RolePermissionEntity, Integer>,
        JpaSpecificationExecutor<RolePermissionEntity> {

  // Other beans can look up this repository under this name.
  public static final String BEAN_NAME = "rolePermissionRepository";
}
