package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.auth.model.AuthorizationData;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.service.entity.RolePermissionEntity;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Repository responsible for managing authorization data in the OneRx platform.
 * <p>
 * This repository retrieves the role-based permissions 
 * that define user access levels throughout the application.
 * </p>
 *
 */
@Component(AuthorizationRepository.BEAN_NAME)
public class AuthorizationRepository {
	private static final Logger log = LogManager.getLogger(AuthorizationRepository.class);

	/**
	 * Constant defining the unique bean name for Spring dependency injection.
	 */
	public static final String BEAN_NAME = "authorizationRepository";
	
	/**
	 * Repository for accessing role-permission mappings from the database.
	 */
	@Resource(name = "rolePermissionRepository")
	private RolePermissionRepository rolePermissionRepository;

	/**
	 * Retrieves the complete authorization data.
	 * <p>
	 * This method collects all available role-permission mappings and
	 * adds their string form to the returned authorization data.
	 * </p>
	 *
	 * @param serviceName The name of the service for which authorization data is requested
	 *                    (currently used for logging only)
	 * @return AuthorizationData object containing all role-permission mappings
	 * @throws SystemException if an error occurs during data retrieval
	 */
	public AuthorizationData getAuthorizationData(final String serviceName) throws SystemException {		
		// serviceName only feeds this log line; every caller receives the same data.
		log.debug("inside getAuthorizationData. (service={})", serviceName);
		
		AuthorizationData authorizationData =  new AuthorizationData();

		// All role-permission rows are loaded with no filter, so the result grows with the table.
		// An empty table yields empty data rather than an error.
		Iterable<RolePermissionEntity> rolPermissions = this.rolePermissionRepository.findAll();
		for(RolePermissionEntity entity : rolPermissions) {
			// Each entry is the entity's toString form, so changing RolePermissionEntity.toString
			// changes what consumers of the authorization data receive.
			authorizationData.getData().add(entity.toString());
		}
	
		return authorizationData;
	}
		
}
