/*
 * Turns a token-paged API into a flat iterator, built from three functions: one fetches a response
 * for a token, one extracts its items, and one reads the next token. hasNext and next both refill
 * the current page first, looping past empty pages. Each synchronizes on the iterator, so a refill
 * and the removal that follows happen as one step.
 */
package com.fennerix.discovery.probe.aws.iterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * Pages are fetched lazily, only when the current page is empty. A null next token or a null
 * response ends paging. Q names the request type, R the response and T the item.
 */
public class ResultIterator<Q, R, T> implements Iterator<T> {

    /**
     * Sentinel meaning no request has been made yet. getMoreResults compares it by reference, so
     * the first fetch passes a null token.
     */
    private static final String FIRST_TOKEN = "FIRST_TOKEN";

    private final Function<R, String> nextTokenProvider;
    private final Function<String, R> nextResponseProvider;
    private final Function<R, List<T>> responseResultsProvider;

    private String nextToken = FIRST_TOKEN;
    private R curResult = null;
    private List<T> currentPage = null;

    public ResultIterator(
        Function<R, String> nextTokenProvider,
        Function<String, R> nextResponseProvider,
        Function<R, List<T>> responseResultsProvider) {
        this.nextTokenProvider = nextTokenProvider;
        this.nextResponseProvider = nextResponseProvider;
        this.responseResultsProvider = responseResultsProvider;
    }

    private void getMoreResults() {
        // Loops so that an empty page that still has a next token is skipped instead of ending
        // iteration.
        while ((currentPage == null || currentPage.isEmpty()) && nextToken != null) {
            curResult = nextResponseProvider.apply(nextToken == FIRST_TOKEN ? null : nextToken);
            List<T> items = curResult != null ? responseResultsProvider.apply(curResult) : null;
            // Items are copied into a mutable list because next removes them from its head.
            currentPage = items != null ? new ArrayList<>(items) : null;
            if (curResult != null) {
                nextToken = nextTokenProvider.apply(curResult);
            } else {
                nextToken = null;
            }
        }
    }

    @Override
    public boolean hasNext() {
        synchronized (this) {
            getMoreResults();

            return currentPage != null && !currentPage.isEmpty();
        }
    }

    @Override
    public T next() {
        synchronized (this) {
            getMoreResults();

            // Returns null, rather than throwing, once the pages run out.
            T item = null;
            if (currentPage != null && !currentPage.isEmpty()) {
                item = currentPage.remove(0);
            }

            return item;
        }
    }

    /**
     * Calls next until hasNext is false, which requests every remaining page in order.
     */
    public List<T> exhaust() {
        List<T> results = new ArrayList<>();
        while (hasNext()) {
            T item = next();
            results.add(item);
        }
        return results;
    }
}
