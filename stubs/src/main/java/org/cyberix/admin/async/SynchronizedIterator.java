// Stand-in for the platform class org.cyberix.admin.async.SynchronizedIterator: a thread-safe iterator over the
// first column of a scroll.
package org.cyberix.admin.async;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.hibernate.ScrollableResults;

public class SynchronizedIterator<T> implements Iterator<T> {

    private final ScrollableResults scrollableResults;
    private Boolean hasNext;

    public SynchronizedIterator(ScrollableResults scrollableResults, int size) {
        this.scrollableResults = scrollableResults;
    }

    @Override
    public synchronized boolean hasNext() {
        if (hasNext == null) {
            hasNext = scrollableResults.next();
        }
        return hasNext;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        hasNext = null;
        return (T) scrollableResults.get(0);
    }
}
