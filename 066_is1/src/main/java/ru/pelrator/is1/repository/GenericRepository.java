package ru.pelrator.is1.repository;

import java.util.List;
import java.util.Optional;

/**
 * Basic storage operations shared by the entity repositories.
 */
public interface GenericRepository<T, ID> {
    T save(T entity);
    Optional<T> findById(ID id);
    List<T> findAll();
    /**
     * page is zero-based.
     */
    List<T> findAll(int page, int size);
    void delete(T entity);
    void deleteById(ID id);
    long count();
}
