package com.cyralor.onerx.service.component.earning;

import com.cyralor.onerx.common.exception.model.SystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Named database locks (GET_LOCK / RELEASE_LOCK) for earning work. Such a lock belongs to
 * the connection that took it, so it is taken, used and given back on one connection.
 */
@Component(EarningMonthLock.BEAN_NAME)
public class EarningMonthLock {
    private static final Logger log = LogManager.getLogger(EarningMonthLock.class);

    public static final String BEAN_NAME = "earningMonthLock";

    /** Lock name for the nightly pass. */
    public static final String NIGHTLY = "earning:nightly";

    /** Wait, in seconds, for a vendor-month lock. */
    public static final int VENDOR_MONTH_WAIT_SECONDS = 120;

    /** Longest lock name used as is; a longer one has its vendor id hashed. */
    private static final int MAX_NAME_LENGTH = 64;

    @Autowired
    private DataSource dataSource;

    /**
     * Lock name for one vendor's month. The vendor id is replaced by its MD5 hex when the
     * name would be longer than {@link #MAX_NAME_LENGTH}.
     */
    public static String vendorMonth(final String vendorId, final String yearMonthKey) {
        // For example, a 40-character id with a 7-character month key gives 8+40+1+7 = 56, used as
        // is. A 50-character id gives 66, so the id becomes its 32-character MD5 hex and the name
        // is 48 long.
        final String name = "earning:" + vendorId + ":" + yearMonthKey;
        return name.length() <= MAX_NAME_LENGTH
                ? name
                : "earning:" + DigestUtils.md5Hex(vendorId) + ":" + yearMonthKey;
    }

    /**
     * Takes `name`, runs the work, and gives it back, all on one connection, whether or not the
     * work throws. Empty means the lock was not free within the wait and the work did not run,
     * or that the work ran and returned null.
     */
    public <T, E extends Exception> Optional<T> callIfFree(
            final String name, final int waitSeconds, final Work<T, E> work) throws E, SystemException {
        // The lock is tied to this connection of its own. Closing it at the end of the try also
        // drops any lock still held.
        try (Connection connection = dataSource.getConnection()) {
            // On timeout the work never runs and empty is returned.
            if (!take(connection, name, waitSeconds)) {
                log.info("Lock {} is held elsewhere; not waiting any longer.", name);
                return Optional.empty();
            }
            try {
                return Optional.ofNullable(work.run());
            } finally {
                give(connection, name);
            }
        } catch (final SQLException sqlError) {
            log.error("Could not take or give back lock {}", name, sqlError);
            throw new SystemException("Could not take lock " + name, sqlError);
        }
    }

    private boolean take(final Connection connection, final String name, final int waitSeconds) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("select get_lock(?, ?)")) {
            statement.setString(1, name);
            // A negative GET_LOCK timeout means waiting without limit, so it is clamped to 0, a
            // single try.
            statement.setInt(2, Math.max(waitSeconds, 0));
            try (ResultSet result = statement.executeQuery()) {
                // GET_LOCK gives 1 when taken, 0 on timeout and NULL on error. getInt reads NULL
                // as 0, so both count as not free.
                return result.next() && result.getInt(1) == 1;
            }
        }
    }

    private void give(final Connection connection, final String name) {
        try (PreparedStatement statement = connection.prepareStatement("select release_lock(?)")) {
            statement.setString(1, name);
            statement.executeQuery().close();
        } catch (final SQLException sqlError) {
            log.warn("Could not give back lock {}; closing the connection does.", name, sqlError);
        }
    }

    /** Work run under the lock; it may throw a checked exception of type E. */
    @FunctionalInterface
    public interface Work<T, E extends Exception> {
        T run() throws E;
    }
}
