package stirling.software.proprietary.connectedaccount;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

import stirling.software.proprietary.integration.crypto.EncryptedStringConverter;

/**
 * A cloud account the user connected themselves. It authorises one consumer account, and it is
 * read only by its owner.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(
        name = "connected_accounts",
        indexes = {
            @Index(
                    name = "idx_connected_accounts_owner",
                    columnList = "owner_user_id")
        },
        uniqueConstraints = {
            @UniqueConstraint(
                    name = "uk_connected_accounts_identity",
                    columnNames = {"owner_user_id", "provider", "external_id"})
        })
public class ConnectedAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String STATUS_CONNECTED = "CONNECTED";

    /** The account has to be connected again. The row survives for relink. */
    public static final String STATUS_NEEDS_RECONNECT = "NEEDS_RECONNECT";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "connected_account_id")
    private Long id;

    // Together with provider and externalId this is unique, so one user reconnecting the same
    // provider account reuses a row, while two users may each hold it.
    @Column(name = "owner_user_id", nullable = false)
    private Long ownerUserId;

    /** A {@link CloudProvider} id. */
    @Column(name = "provider", nullable = false, length = 32)
    private String provider;

    /** The account's stable id within its identity provider. */
    @Column(name = "external_id", nullable = false)
    private String externalId;

    @Column(name = "tenant_id")
    private String tenantId;

    @Column(name = "email")
    private String email;

    @Column(name = "display_name")
    private String displayName;

    /** Encrypted at rest. */
    @Convert(converter = EncryptedStringConverter.class)
    @Column(name = "refresh_token_encrypted", columnDefinition = "text")
    private String refreshToken;

    @Column(name = "granted_scopes", columnDefinition = "text")
    private String grantedScopes;

    // Status is free text in the database; only the STATUS_ constants above are ever compared
    // against it.
    @Column(name = "status", nullable = false, length = 32)
    private String status = STATUS_CONNECTED;

    /** Why the account last failed, shown so the user knows what to do. */
    @Column(name = "last_error", columnDefinition = "text")
    private String lastError;

    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    // Parses the stored id on each call; an id CloudProvider no longer knows fails here rather
    // than when the row loads.
    public CloudProvider cloudProvider() {
        return CloudProvider.fromId(provider);
    }
}
