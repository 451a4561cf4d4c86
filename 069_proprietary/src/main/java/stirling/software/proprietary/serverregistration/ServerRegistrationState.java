/*
 * JPA entity for one persisted row of server-registration state: the installation's identity and
 * random secret, a hash of the current license proof, the registration and purchase mapping
 * accepted for that proof, and the counter numbering each report.
 */
package stirling.software.proprietary.serverregistration;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Version;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "server_registration_state")
public class ServerRegistrationState {

    /**
     * Defaults to 1, so every new instance maps to the single row that the store reads with
     * findById(1L).
     */
    @Id private Long id = 1L;

    @Version
    @Column(nullable = false, columnDefinition = "bigint not null default 0")
    private Long version;

    @Column(nullable = false)
    private UUID installationId;

    /**
     * 43 characters hold 32 random bytes in unpadded URL-safe Base64, and 64 hold a hex SHA-256
     * digest.
     */
    @Column(nullable = false, length = 43)
    private String registrationSecret;

    @Column(nullable = false, length = 64)
    private String proofHash;

    private UUID registrationId;

    @Enumerated(EnumType.STRING)
    private ServerRegistrationProtocol.PurchaseMapping purchaseMapping;

    @Column(nullable = false)
    private long reportSequence;

    private Instant lastSuccessAt;
}
