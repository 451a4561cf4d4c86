package com.vallalor.loom.analyzers.providerHelpers;

/**
 * Holds the domain count provider a bin iterator walks; the walking calls go to that provider.
 *
 * @param <P> the provider type
 */
public class DomainCountProviderContainer<P extends DomainCountProvider> {
    private final P domainCountProvider;

    public DomainCountProviderContainer(P domainCountProvider) {
        this.domainCountProvider = domainCountProvider;
    }

    public P getDomainCountProvider() {
        return domainCountProvider;
    }

    public int domainsLeft() {
        return domainCountProvider.domainsLeft();
    }

    public boolean pastEnd() {
        return domainCountProvider.pastEnd();
    }

    public boolean peekIsNull() {
        return domainCountProvider.peekIsNull();
    }

    public long peekCount() {
        return domainCountProvider.peekCount();
    }

    public void next() {
        domainCountProvider.next();
    }
}
