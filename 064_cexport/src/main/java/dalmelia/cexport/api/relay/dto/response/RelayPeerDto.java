package dalmelia.cexport.api.relay.dto.response;

import dalmelia.cexport.domain.relay.RelayPeer;

import java.time.Instant;

/**
 * 단골 관세사 매핑 응답 (라이센스 키는 마스킹).
 */
public record RelayPeerDto(
        Long id,
        String customsAgent,
        String displayName,
        String licenseKeyMasked,
        boolean active,
        Instant createdAt
) {
    public static RelayPeerDto from(RelayPeer peer) {
        return new RelayPeerDto(
                peer.getId(),
                peer.getCustomsAgent(),
                peer.getDisplayName(),
                mask(peer.getLicenseKey()),
                peer.isActive(),
                peer.getCreatedAt()
        );
    }

    /**
     * A null key, or one of four characters or fewer, becomes "****", so a short key is never
     * shown whole. Longer keys keep only their last four characters. For example, "ABCDEFGHIJ"
     * gives "DALMELIA-PROD-***-***-GHIJ", whatever the key's own prefix is.
     */
    private static String mask(String licenseKey) {
        if (licenseKey == null || licenseKey.length() <= 4) return "****";
        return "CARIV-PROD-***-***-" + licenseKey.substring(licenseKey.length() - 4);
    }
}
