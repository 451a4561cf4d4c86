/*
 * Login result bundling the access and refresh tokens with the user view.
 */
package dalmelia.cexport.api.auth.dto.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class LoginResponse {
    private String accessToken;
    private String refreshToken;
    private AuthUserDto user;
}
