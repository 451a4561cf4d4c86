package stirling.software.proprietary.connectedaccount;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/** Accounts, one row per (owner, provider, provider-account). Not an integration credential. */
public interface ConnectedAccountRepository extends JpaRepository<ConnectedAccount, Long> {

    List<ConnectedAccount> findByOwnerUserIdOrderByCreatedAtAsc(Long ownerUserId);

    /**
     * The unique constraint means at most one row matches.
     */
    Optional<ConnectedAccount> findByOwnerUserIdAndProviderAndExternalId(
            Long ownerUserId, String provider, String externalId);

    /** Remove every account a user owns. */
    void deleteByOwnerUserId(Long ownerUserId);
}
