/*
 * Transaction manager wrapper for a wrapped manager that needs Spring's bean factory; the parent
 * class adds the actor tracking.
 */
package com.elverel.db.resourcegovernance.tx;

import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.transaction.PlatformTransactionManager;

public class JpaTransactionManagerWrapper extends TransactionManagerWrapper implements BeanFactoryAware {

    public JpaTransactionManagerWrapper(
        PlatformTransactionManager wrapped,
        ITransactionActorContextTracker tracker,
        ITransactionIdentifierSource txSource,
        IRepositoryConfigurationUtils repositoryConfigUtils,
        DataSourceOptions dataSourceOptions) {
        super(wrapped, tracker, txSource, repositoryConfigUtils, dataSourceOptions);
    }

    /**
     * Spring calls setBeanFactory only on the registered bean, which is the wrapper, so this
     * passes it on to the wrapped manager. If the wrapped manager is not BeanFactoryAware, the
     * cast throws ClassCastException.
     */
    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        ((BeanFactoryAware)getWrappedTxManager()).setBeanFactory(beanFactory);
    }
}
