/*
 * Tells the client whether login is allowed right now, derived from a single license lock value.
 */
package dalmelia.cexport.api.auth.dto.response;

import dalmelia.cexport.global.license.LicenseGuard;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class LicenseRecheckResponse {

    @Schema(description = "지금 로그인할 수 있는지")
    private final boolean loginAllowed;

    @Schema(description = "막혀 있으면 사유(REVOKED·UNVERIFIED·PAYMENT_REQUIRED), 아니면 null")
    private final String lock;

    /**
     * Only Lock.NONE allows login; any other lock gives loginAllowed false and its enum name, so
     * lock is null exactly when login is allowed.
     */
    public static LicenseRecheckResponse from(LicenseGuard.Lock lock) {
        boolean allowed = lock == LicenseGuard.Lock.NONE;
        return new LicenseRecheckResponse(allowed, allowed ? null : lock.name());
    }
}
