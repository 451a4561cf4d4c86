/*
 * Builds a staff response from a User through the static factory, copying identity, join time,
 * role and the three view flags, and marking whether the row belongs to the caller.
 */
package dalmelia.cexport.api.staff.dto.response;

import dalmelia.cexport.domain.user.User;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 직원 응답 DTO */
@Getter
@AllArgsConstructor
public class StaffDto {

    private final Long          id;
    private final String        name;
    private final String        email;
    private final String        role;
    private final LocalDateTime joinedAt;
    private final boolean       self;
    private final boolean       canViewLedger;
    private final boolean       canViewTaxRefund;
    private final boolean       canViewExpense;

    public static StaffDto from(User user, Long currentUserId) {
        // Role is the enum constant's name lower-cased, so a constant FOO becomes "foo"; self
        // compares the user id to currentUserId with equals, so a null currentUserId yields false.
        return new StaffDto(
                user.getId(),
                user.getName(),
                user.getEmail(),
                user.getRole().name().toLowerCase(),
                user.getCreatedAt(),
                user.getId().equals(currentUserId),
                user.isCanViewLedger(),
                user.isCanViewTaxRefund(),
                user.isCanViewExpense()
        );
    }
}
