package stirling.software.proprietary.integration.model;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import stirling.software.proprietary.integration.crypto.EncryptedStringConverter;

/** Stand-in for the host's stored organisation connection: a typed JSON config, encrypted at rest. */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "integration_configs")
public class IntegrationConfig {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private String name;

    @Enumerated(EnumType.STRING)
    @Column(name = "integration_type", nullable = false)
    private IntegrationType integrationType;

    @Convert(converter = EncryptedStringConverter.class)
    @Column(columnDefinition = "text")
    private String config;

    private boolean enabled = true;

    /** The owning user, or null for a connection shared with everyone. */
    private Long ownerUserId;
}
