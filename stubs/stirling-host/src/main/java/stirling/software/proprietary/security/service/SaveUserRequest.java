package stirling.software.proprietary.security.service;

import lombok.Builder;
import lombok.Value;

import stirling.software.proprietary.security.model.AuthenticationType;

/** Stand-in for the host's request to create a user. */
@Value
@Builder
public class SaveUserRequest {
    String username;
    String password;
    @Builder.Default String role = "ROLE_USER";
    AuthenticationType authenticationType;
    @Builder.Default boolean enabled = true;
}
