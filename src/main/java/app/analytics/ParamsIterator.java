/*
 * Both modes walk one keyIterator, built in the constructor from either the Bundle's key set or
 * the sequence's source, so hasNext behaves the same in both. They differ only in whether next
 * maps the element and in the message that remove throws.
 */
package app.analytics;

import java.util.Iterator;

/**
 * Iterator for two sources: mode 0 yields EventParams keys, mode 1 maps each element of an f5.h_2
 * sequence through its transformer.
 */
public final class ParamsIterator implements Iterator {
    public final int mode;
    public final Object source;
    public final Iterator keyIterator;

    public ParamsIterator(EventParams source) {
        this.mode = 0;
        this.source = source;
        this.keyIterator = source.values.keySet().iterator();
    }

    @Override
    public final boolean hasNext() {
        switch (mode) {
            case 0:
                return keyIterator.hasNext();
            default:
                return keyIterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (mode) {
            case 0:
                return keyIterator.next();
            default:
                // source is cast only here, so this branch depends on the sequence constructor
                // having set mode 1.
                return ((f5.h_2) source).transformer.transform(keyIterator.next());
        }
    }

    @Override
    public final void remove() {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException("Remove not supported");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public ParamsIterator(f5.h_2 sequence) {
        mode = 1;
        this.source = sequence;
        this.keyIterator = sequence.source.iterator();
    }
}
