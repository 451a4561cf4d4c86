/*
 * Response body holding an access token and a refresh token, without user details.
 */
package dalmelia.cexport.api.auth.dto.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class RefreshTokenResponse {
    private String accessToken;
    private String refreshToken;
}
