package ru.pelrator.is1.transaction;

/**
 * Интерфейс для ресурс-менеджеров в распределённой транзакции
 */
public interface ResourceManager {
    /**
     * Получить имя ресурс-менеджера
     */
    String getName();
    
    /**
     * PREPARE phase: подготовить операцию
     * @return true если операция успешно подготовлена
     */
    boolean prepare(TransactionContext context) throws Exception;
    
    /**
     * COMMIT phase: зафиксировать изменения
     */
    void commit(TransactionContext context) throws Exception;
    
    /**
     * ROLLBACK phase: откатить изменения
     */
    void rollback(TransactionContext context) throws Exception;
}
