/*
 * Flattens a User into the user view sent with a login response, lowercasing the role and widening
 * the view flags for admins.
 */
package dalmelia.cexport.api.auth.dto.response;

import dalmelia.cexport.domain.user.User;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AuthUserDto {
    private String name;
    private String email;
    private String avatar;
    private String role;
    private boolean canViewLedger;
    private boolean canViewTaxRefund;
    private boolean canViewExpense;
    private boolean mustChangePassword;

    /**
     * An ADMIN role turns all three view flags true whatever is stored, and avatar is always
     * empty; for example, role ADMIN becomes "admin" with every flag true.
     */
    public static AuthUserDto from(User user) {
        boolean isAdmin = "ADMIN".equalsIgnoreCase(user.getRole().name());
        return new AuthUserDto(
            user.getName(),
            user.getEmail(),
            "",
            user.getRole().name().toLowerCase(),
            isAdmin || user.isCanViewLedger(),
            isAdmin || user.isCanViewTaxRefund(),
            isAdmin || user.isCanViewExpense(),
            user.isMustChangePassword()
        );
    }
}
