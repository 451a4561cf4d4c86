package stirling.software.proprietary.access.service;

import org.springframework.stereotype.Service;

import stirling.software.common.model.enumeration.Role;
import stirling.software.proprietary.access.model.ResourceType;
import stirling.software.proprietary.integration.model.IntegrationConfig;
import stirling.software.proprietary.security.model.User;

/** Stand-in for the host's access rules: an owner or an admin may use a resource; shared ones anyone. */
@Service
public class OwnershipService {

    public boolean canUse(ResourceType type, Object resource, User user) {
        if (user == null) {
            return false;
        }
        if (user.getAuthorities().stream().anyMatch(a -> Role.ADMIN.getRoleId().equals(a.getAuthority()))) {
            return true;
        }
        return switch (type) {
            case INTEGRATION_CONFIG -> {
                IntegrationConfig config = (IntegrationConfig) resource;
                yield config.getOwnerUserId() == null || config.getOwnerUserId().equals(user.getId());
            }
        };
    }
}
