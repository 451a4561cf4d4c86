/*
 * JPA entity for a login account in the users table, with a unique email, an encoded password, a
 * role, an active flag, a temporary-password flag and three view permissions. Outside JPA, new
 * instances come only from create, because the no-arg constructor is protected. The mutators then
 * change one concern each. Company links live as UserCompany rows owned through userCompanies, so
 * saving the user also persists or deletes them.
 */
package dalmelia.cexport.domain.user;

import dalmelia.cexport.domain.common.BaseEntity;
import dalmelia.cexport.domain.company.Company;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.ColumnDefault;

/**
 * Email uniqueness is declared twice, as the named table constraint here and as unique = true on
 * the column, so a duplicate email fails at insert time.
 */
@Entity
@Table(name = "users",
       uniqueConstraints = @UniqueConstraint(name = "uq_user_email", columnNames = "email"))
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class User extends BaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, length = 50)
    private String name;

    @Column(nullable = false, length = 100, unique = true)
    private String email;

    /**
     * Holds an already-encoded value; every setter in this class stores the given string as is.
     */
    @Column(nullable = false, length = 100)
    private String password;

    /**
     * Stored as the constant's name, so renaming a UserRole constant would orphan existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private UserRole role;

    @Column(nullable = false)
    private boolean active = true;

    /** 관리자 초기화/부여된 임시 비밀번호 여부 — 다음 로그인 후 변경 강제 */
    @ColumnDefault("false")
    @Column(name = "must_change_password", nullable = false)
    private boolean mustChangePassword = false;

    /** 장부 조회 권한 */
    @Column(name = "can_view_ledger", nullable = false)
    private boolean canViewLedger = false;

    /** 세금 환급 조회 권한 */
    @Column(name = "can_view_tax_refund", nullable = false)
    private boolean canViewTaxRefund = false;

    /** 지출 조회 권한 */
    @Column(name = "can_view_expense", nullable = false)
    private boolean canViewExpense = false;

    /**
     * With cascade ALL and orphanRemoval, removing an element from this list deletes its link row
     * on flush.
     */
    @OneToMany(mappedBy = "user", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<UserCompany> userCompanies = new ArrayList<>();

    /**
     * mustChangePassword keeps its field default false, so a new account is not forced to change
     * its password.
     */
    public static User create(String name, String email, String encodedPassword, UserRole role) {
        User user = new User();
        user.name = name;
        user.email = email;
        user.password = encodedPassword;
        // A null role falls back to STAFF, and that leaves all three view permissions below off.
        user.role = (role != null) ? role : UserRole.STAFF;
        user.active = true;
        // 기본 권한: ADMIN은 모두 허용, STAFF는 모두 차단
        boolean isAdmin = (user.role == UserRole.ADMIN);
        user.canViewLedger = isAdmin;
        user.canViewTaxRefund = isAdmin;
        user.canViewExpense = isAdmin;
        return user;
    }

    /** 사용자 권한 갱신. */
    public void updatePermissions(boolean canViewLedger, boolean canViewTaxRefund, boolean canViewExpense) {
        // All three flags are overwritten whatever the role, so an ADMIN can lose the defaults
        // granted by create.
        this.canViewLedger = canViewLedger;
        this.canViewTaxRefund = canViewTaxRefund;
        this.canViewExpense = canViewExpense;
    }

    /**
     * Nothing here checks whether the company is already linked before appending.
     */
    public void addCompany(Company company) {
        UserCompany uc = UserCompany.of(this, company);
        this.userCompanies.add(uc);
    }

    /** 비밀번호 변경 — 임시 비번 플래그 해제. */
    public void changePassword(String encodedPassword) {
        // requireNonNull throws before the flag is cleared, so a null input leaves the user
        // unchanged.
        this.password = Objects.requireNonNull(encodedPassword);
        this.mustChangePassword = false;
    }

    /** 이름(표시명) 변경. password 는 건드리지 않음. */
    public void changeName(String name) {
        // Surrounding spaces are trimmed, so "  Kim " is stored as "Kim"; an all-space name
        // becomes an empty string.
        this.name = Objects.requireNonNull(name).trim();
    }

    /** 관리자가 임시 비번으로 초기화 — 다음 로그인 시 본인 변경 강제. */
    public void resetPasswordByAdmin(String encodedTempPassword) {
        this.password = Objects.requireNonNull(encodedTempPassword);
        this.mustChangePassword = true;
    }

}
