package ru.pelrator.is1.repository;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.List;

import ru.pelrator.is1.entity.ImportOperation;

/**
 * JPA repository for import operations. Lists are newest first.
 */
@ApplicationScoped
public class ImportOperationRepository {

    @PersistenceContext(unitName = "musicBandPU")
    private EntityManager em;

    /**
     * A null id marks a new operation to persist; any other is merged, and callers keep the
     * returned copy.
     */
    public ImportOperation save(ImportOperation operation) {
        if (operation.getId() == null) {
            em.persist(operation);
            em.flush();
            return operation;
        }
        ImportOperation merged = em.merge(operation);
        em.flush();
        return merged;
    }

    public List<ImportOperation> findAll() {
        return em.createQuery("SELECT o FROM ImportOperation o ORDER BY o.createdAt DESC, o.id DESC", ImportOperation.class)
                .getResultList();
    }

    public List<ImportOperation> findByUser(Long userId) {
        return em.createQuery("SELECT o FROM ImportOperation o WHERE o.userId = :userId ORDER BY o.createdAt DESC, o.id DESC",
                        ImportOperation.class)
                .setParameter("userId", userId)
                .getResultList();
    }
}
