package stirling.software.common.model.enumeration;

/** Stand-in for the host's user roles; the role id is the granted authority. */
public enum Role {
    ADMIN("ROLE_ADMIN"),
    USER("ROLE_USER"),
    INTERNAL_API_USER("ROLE_INTERNAL_API_USER");

    private final String roleId;

    Role(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }
}
