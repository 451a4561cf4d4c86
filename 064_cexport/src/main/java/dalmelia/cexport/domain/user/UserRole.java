package dalmelia.cexport.domain.user;

/**
 * 시스템 사용자 역할.
 */
public enum UserRole {
    /**
     * Stored by name (EnumType.STRING in User), so renaming a constant breaks existing rows.
     */
    ADMIN,
    STAFF
}
