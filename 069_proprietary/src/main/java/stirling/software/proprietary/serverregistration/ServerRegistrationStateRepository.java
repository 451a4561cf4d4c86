/*
 * Each lookup by id takes a pessimistic write lock, so concurrent read-modify-write passes on the
 * state row run one after another.
 */
package stirling.software.proprietary.serverregistration;

import jakarta.persistence.LockModeType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;

public interface ServerRegistrationStateRepository
        extends JpaRepository<ServerRegistrationState, Long> {

    @Override
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    Optional<ServerRegistrationState> findById(Long id);
}
