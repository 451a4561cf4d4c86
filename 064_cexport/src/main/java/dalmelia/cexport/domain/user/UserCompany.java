/*
 * Records that a user belongs to a company, with one row per pair. The of factory builds the link,
 * and the unique constraint on user_id and company_id keeps a second row for the same pair out of
 * the table.
 */
package dalmelia.cexport.domain.user;

import dalmelia.cexport.domain.company.Company;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** 사용자-회사(워크스페이스) 소속. */
@Entity
@Table(name = "user_company",
       uniqueConstraints = @UniqueConstraint(name = "uq_user_company", columnNames = {"user_id", "company_id"}))
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class UserCompany {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "user_id", nullable = false)
    private User user;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "company_id", nullable = false)
    private Company company;

    // No duplicate check happens here; saving a second link for the same user and company fails on
    // uq_user_company when it is flushed. Both references are required by optional = false.
    public static UserCompany of(User user, Company company) {
        UserCompany uc = new UserCompany();
        uc.user = user;
        uc.company = company;
        return uc;
    }
}
