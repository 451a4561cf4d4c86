package stirling.software.proprietary.integration.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import stirling.software.proprietary.integration.model.IntegrationConfig;

/** Stand-in for the host's repository of organisation connections. */
public interface IntegrationConfigRepository extends JpaRepository<IntegrationConfig, Long> {}
