package com.cyralor.onerx.service.component.cart;

import com.cyralor.onerx.service.entity.cart.CartRequestEntity;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Guarded check-then-set for a cart request row, under a pessimistic row lock
 * (SELECT ... FOR UPDATE). Each update runs in its own short transaction.
 */
@Component
public class CartRequestUpdater {

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private PlatformTransactionManager transactionManager;

    /** Locks the row, applies the change only if the guard allows, and commits. Returns whether it ran. */
    public boolean update(final String id, final Predicate<CartRequestEntity> allowed, final Consumer<CartRequestEntity> change) {
        // The default propagation is REQUIRED. Inside a caller's transaction this joins it, and
        // the lock is then held until that transaction commits.
        Boolean applied = new TransactionTemplate(transactionManager).execute(tx -> {
            CartRequestEntity entity = entityManager.find(CartRequestEntity.class, id);
            // A missing row returns false, the same as a rejected guard, so callers cannot tell
            // the two apart.
            if (entity == null) {
                return false;
            }
            // refresh to re-read the current row and acquire a DB-level FOR UPDATE lock, so the read
            // below is the latest committed state seen under the lock
            entityManager.refresh(entity, LockModeType.PESSIMISTIC_WRITE);
            // The guard runs only after the locked refresh, so concurrent updaters serialise on
            // the check.
            if (!allowed.test(entity)) {
                return false;
            }
            // The entity is managed, so the change is flushed on commit without an explicit save.
            change.accept(entity);
            return true;
        });
        // execute may return null; that counts as not applied.
        return Boolean.TRUE.equals(applied);
    }

    /** Unconditional locked update. */
    public boolean update(final String id, final Consumer<CartRequestEntity> change) {
        return update(id, it -> true, change);
    }

}
